// Stand-in for the IDE platform (stubs/): a toolbar of actions.
package com.intellij.openapi.actionSystem;

import java.awt.Component;
import java.awt.Dimension;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public interface ActionToolbar {
  Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new Dimension(22, 22);

  static Dimension experimentalToolbarMinimumButtonSize() { return new Dimension(40, 40); }

  /** The toolbar that holds the component, if any. */
  static ActionToolbar findToolbarBy(Component component) {
    Component c = component;
    while (c != null && !(c instanceof ActionToolbar)) c = c.getParent();
    return (ActionToolbar)c;
  }

  JComponent getComponent();

  void updateActionsImmediately();

  default void updateActionsAsync() { SwingUtilities.invokeLater(this::updateActionsImmediately); }
}
