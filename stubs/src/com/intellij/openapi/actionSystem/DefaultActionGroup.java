// Stand-in for the IDE platform (stubs/): a group holding a list of actions.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> children = new ArrayList<>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(AnAction... actions) {
    addAll(List.of(actions));
  }

  public DefaultActionGroup(List<? extends AnAction> actions) {
    addAll(actions);
  }

  public DefaultActionGroup(String text, boolean popup) {
    super(text, popup);
  }

  public void add(AnAction action) { children.add(action); }

  public void addAll(Collection<? extends AnAction> actions) { children.addAll(actions); }

  public void removeAll() { children.clear(); }

  @Override
  public AnAction[] getChildren(AnActionEvent e) { return children.toArray(new AnAction[0]); }
}
