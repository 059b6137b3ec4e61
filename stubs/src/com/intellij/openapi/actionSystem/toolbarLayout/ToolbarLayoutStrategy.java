// Stand-in for the IDE platform (stubs/): how a toolbar lays out its buttons (here always in one row).
package com.intellij.openapi.actionSystem.toolbarLayout;

public interface ToolbarLayoutStrategy {
  ToolbarLayoutStrategy NOWRAP_STRATEGY = new ToolbarLayoutStrategy() {
  };
}
