// Stand-in for the IDE platform (stubs/): an action invocation or update at a place, with its data context.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import com.intellij.openapi.project.Project;
import java.awt.event.InputEvent;

public class AnActionEvent {
  private final DataContext dataContext;
  private final Presentation presentation;
  private final String place;
  private final InputEvent inputEvent;
  private final boolean fromContextMenu;

  public AnActionEvent(DataContext dataContext, Presentation presentation, String place, InputEvent inputEvent, boolean fromContextMenu) {
    this.dataContext = dataContext;
    this.presentation = presentation;
    this.place = place;
    this.inputEvent = inputEvent;
    this.fromContextMenu = fromContextMenu;
  }

  public static AnActionEvent createFromInputEvent(InputEvent event, String place, Presentation presentation, DataContext dataContext) {
    return new AnActionEvent(dataContext, presentation == null ? new Presentation() : presentation, place, event, false);
  }

  public static AnActionEvent createFromInputEvent(AnAction action, InputEvent event, String place) {
    DataContext context = DataManager.getInstance().getDataContext(event == null ? null : event.getComponent());
    return new AnActionEvent(context, action.getTemplatePresentation().clone(), place, event, false);
  }

  public Project getProject() { return CommonDataKeys.PROJECT.getData(dataContext); }

  public <T> T getData(DataKey<T> key) { return key.getData(dataContext); }

  public DataContext getDataContext() { return dataContext; }

  public Presentation getPresentation() { return presentation; }

  public String getPlace() { return place; }

  public InputEvent getInputEvent() { return inputEvent; }

  public boolean isFromContextMenu() { return fromContextMenu; }
}
