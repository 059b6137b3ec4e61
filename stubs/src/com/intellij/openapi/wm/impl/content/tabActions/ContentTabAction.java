// Stand-in for the IDE platform (stubs/): an icon shown on a tool-window tab while it is available.
package com.intellij.openapi.wm.impl.content.tabActions;

import com.intellij.openapi.ui.popup.ActiveIcon;

public abstract class ContentTabAction {
  private final ActiveIcon icon;

  public ContentTabAction(ActiveIcon icon) {
    this.icon = icon;
  }

  public final ActiveIcon getIcon() {
    return icon;
  }

  public abstract boolean getAvailable();

  public abstract void runAction();
}
