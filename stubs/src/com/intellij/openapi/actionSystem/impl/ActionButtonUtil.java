// Stand-in for the IDE platform (stubs/): finds a button of a registered action.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionManager;
import java.awt.Component;
import java.awt.Container;

public final class ActionButtonUtil {
  public static ActionButton findActionButtonById(Component component, String actionId) {
    if (component instanceof ActionButton && actionId.equals(ActionManager.getInstance().getId(((ActionButton)component).getAction()))) {
      return (ActionButton)component;
    }
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        ActionButton found = findActionButtonById(child, actionId);
        if (found != null) return found;
      }
    }
    return null;
  }
}
