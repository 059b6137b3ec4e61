// Stand-in for the IDE platform (stubs/): an action with children.
package com.intellij.openapi.actionSystem;

import java.util.function.Supplier;
import javax.swing.Icon;

public abstract class ActionGroup extends AnAction {
  public ActionGroup() {
  }

  public ActionGroup(String text, boolean popup) {
    super(text);
    getTemplatePresentation().setPopupGroup(popup);
  }

  public ActionGroup(Supplier<String> text, Icon icon) {
    super(text, icon);
  }

  public abstract AnAction[] getChildren(AnActionEvent e);

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
