// Stand-in for the IDE platform (stubs/): where an action runs in a split IDE.
package com.intellij.openapi.actionSystem.remoting;

public interface ActionRemoteBehaviorSpecification {
  interface Frontend extends ActionRemoteBehaviorSpecification {
  }
}
