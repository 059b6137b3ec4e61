// Stand-in for the IDE platform (stubs/): an action shown as a button with a main part and a drop-down arrow.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.ui.popup.JBPopup;
import javax.swing.JComponent;

public abstract class SplitButtonAction extends AnAction implements CustomComponentAction {
  @Override
  public JComponent createCustomComponent(Presentation presentation, String place) {
    return new ToolbarSplitButton(this, presentation, place);
  }

  public abstract JBPopup createPopup(AnActionEvent event);
}
