// Stand-in for the IDE platform (stubs/): where an action's update runs (here always on the caller's thread).
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread { BGT, EDT }
