// Stand-in for the IDE platform (stubs/): a toolbar that updates its actions and shows a button or custom component for each.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.actionSystem.toolbarLayout.ToolbarLayoutStrategy;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ActionToolbarImpl extends JPanel implements ActionToolbar {
  private static final Set<ActionToolbarImpl> ourToolbars = Collections.newSetFromMap(new WeakHashMap<>());
  private final String myPlace;
  private final ActionGroup myActionGroup;
  private final Map<AnAction, Presentation> myPresentations = new HashMap<>();
  private final Map<AnAction, JComponent> myComponents = new HashMap<>();
  private List<AnAction> myShown = new ArrayList<>();
  private JComponent myTargetComponent;

  public ActionToolbarImpl(String place, ActionGroup actionGroup, boolean horizontal) {
    myPlace = place;
    myActionGroup = actionGroup;
    if (horizontal) setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    else setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    synchronized (ourToolbars) { ourToolbars.add(this); }
  }

  public static void updateAllToolbarsImmediately() {
    List<ActionToolbarImpl> toolbars;
    synchronized (ourToolbars) { toolbars = new ArrayList<>(ourToolbars); }
    for (ActionToolbarImpl toolbar : toolbars) toolbar.updateActionsImmediately();
  }

  public ActionGroup getActionGroup() { return myActionGroup; }

  public String getPlace() { return myPlace; }

  public JComponent getTargetComponent() { return myTargetComponent; }

  public void setTargetComponent(JComponent component) { myTargetComponent = component; }

  /**
   * Does nothing here, while the platform toolbar reserves room for its auto-popup icon.
   */
  public void setReservePlaceAutoPopupIcon(boolean reserve) { }

  /**
   * Always the no-wrap strategy here, and setLayoutStrategy ignores its argument, while the
   * platform toolbar keeps the strategy it is given and lays out by it.
   */
  public ToolbarLayoutStrategy getLayoutStrategy() { return ToolbarLayoutStrategy.NOWRAP_STRATEGY; }

  public void setLayoutStrategy(ToolbarLayoutStrategy strategy) { }

  @Override
  public JComponent getComponent() { return this; }

  private AnActionEvent createEvent(Presentation presentation) {
    return new AnActionEvent(DataManager.getInstance().getDataContext(myTargetComponent != null ? myTargetComponent : this),
                             presentation, myPlace, null, false);
  }

  private void collect(ActionGroup group, List<AnAction> result) {
    for (AnAction child : group.getChildren(createEvent(group.getTemplatePresentation()))) {
      if (child instanceof ActionGroup && !child.getTemplatePresentation().isPopupGroup() && !(child instanceof CustomComponentAction)) {
        collect((ActionGroup)child, result);
      }
      else {
        result.add(child);
      }
    }
  }

  /** Updates every action, then rebuilds the row (the visible actions only) when the list of visible actions changed. */
  @Override
  public void updateActionsImmediately() {
    List<AnAction> actions = new ArrayList<>();
    List<AnAction> visible = new ArrayList<>();
    collect(myActionGroup, actions);
    for (AnAction action : actions) {
      Presentation presentation = myPresentations.computeIfAbsent(action, a -> a.getTemplatePresentation().clone());
      action.update(createEvent(presentation));
      JComponent component = myComponents.computeIfAbsent(action, a -> createComponent(a, presentation));
      if (action instanceof CustomComponentAction) ((CustomComponentAction)action).updateCustomComponent(component, presentation);
      if (component instanceof ActionToolbar) ((ActionToolbar)component).updateActionsImmediately();
      component.setVisible(presentation.isVisible());
      if (presentation.isVisible()) visible.add(action);
    }
    if (!visible.equals(myShown)) {
      removeAll();
      for (AnAction action : visible) add(myComponents.get(action));
      myComponents.keySet().retainAll(actions);
      myPresentations.keySet().retainAll(actions);
      myShown = visible;
    }
    revalidate();
    repaint();
  }

  private JComponent createComponent(AnAction action, Presentation presentation) {
    if (action instanceof CustomComponentAction) {
      JComponent component = ((CustomComponentAction)action).createCustomComponent(presentation, myPlace);
      presentation.putClientProperty(CustomComponentAction.COMPONENT_KEY, component);
      return component;
    }
    return new ActionButton(action, presentation, myPlace, DEFAULT_MINIMUM_BUTTON_SIZE);
  }

  @Override
  public void addNotify() {
    super.addNotify();
    updateActionsImmediately();
  }
}
