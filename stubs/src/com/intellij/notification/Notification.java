// Stand-in for the IDE platform (stubs/): a notification: title, HTML content, icon, link listener and actions; notify() puts it in the log.
package com.intellij.notification;

import com.intellij.notification.impl.NotificationsManagerImpl;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.Balloon;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public class Notification {
  private final String myTitle;
  private final String myContent;
  private final List<AnAction> myActions = new ArrayList<>();
  private String myDisplayId;
  private Icon myIcon;
  private NotificationListener myListener;
  private Balloon myBalloon;
  private boolean myExpired;

  /** The group and type do not change anything in the plain stand-in. */
  public Notification(String groupId, String title, String content, NotificationType type) {
    myTitle = title;
    myContent = content;
  }

  public String getTitle() { return myTitle; }

  public String getContent() { return myContent; }

  public String getDisplayId() { return myDisplayId; }

  public Notification setDisplayId(String displayId) { myDisplayId = displayId; return this; }

  public Icon getIcon() { return myIcon; }

  public Notification setIcon(Icon icon) { myIcon = icon; return this; }

  public NotificationListener getListener() { return myListener; }

  public Notification setListener(NotificationListener listener) { myListener = listener; return this; }

  public List<AnAction> getActions() { return myActions; }

  public Notification addAction(AnAction action) { myActions.add(action); return this; }

  /** The balloon showing this notification (set by the balloon's creator). */
  public void setBalloon(Balloon balloon) { myBalloon = balloon; }

  public void hideBalloon() {
    if (myBalloon != null) myBalloon.hide();
  }

  /** An expired notification's actions no longer run from the log. */
  public boolean isExpired() { return myExpired; }

  public void expire() {
    myExpired = true;
    hideBalloon();
  }

  public void notify(Project project) { NotificationsManagerImpl.notify(this, project); }
}
