/*
 * Shows Code With Me user notifications either as balloons anchored under the session toolbar
 * button or, when that anchor is not usable, through the regular notification system. Each public
 * entry point builds a Notification with CommonNotifications and hands it to one of the private
 * showNotification overloads. The five-parameter overload resolves the anchor component and the
 * IDE frame under the local client id. Only when both are usable does it call back a lambda that
 * builds and shows the actual balloon. Hyperlink listeners hide and expire the notification before
 * running the caller's callback, and only for the "/accept" link.
 */
package com.intellij.cwm.plugin.common.users

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.CommonNotifications
import com.intellij.cwm.plugin.common.toolbar.CWMShowPopupAction
import com.intellij.cwm.plugin.common.toolbar.ToolbarActionTrackingPopup
import com.intellij.icons.AllIcons
import com.intellij.notification.Notification
import com.intellij.notification.NotificationListener
import com.intellij.notification.impl.NotificationsManagerImpl
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsContexts.NotificationContent
import com.intellij.openapi.util.NlsContexts.NotificationTitle
import com.intellij.openapi.util.NlsContexts.PopupContent
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.BalloonLayoutData
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.concurrency.EdtScheduler
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.util.applicationEx
import java.awt.Insets
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.event.HyperlinkEvent
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import net.miginfocom.swing.MigLayout

object UserNotifications {
  /**
   * Returns without showing anything if this user is already the lead. When force is set,
   * following starts at once and is announced with an informational notice. Otherwise the user
   * must click Accept in a request notification, and onAccepted runs only then.
   */
  fun askForFollowOtherUser(project: Project, user: RdUserModel, force: Boolean, onAccepted: () -> Unit) {
    if (UserManager.getInstance(project).lead.value == user) return
    if (force) {
      showInfoNotification(project, CommonNotifications.DisplayId.FOLLOWING_STARTED.value,
                           CodeWithMeCommonBundle.message("notification.following.started.title"),
                           CodeWithMeCommonBundle.message("notification.following.started",
                                                          StringUtil.escapeXmlEntities(user.name)))

      onAccepted()
      return
    }

    // The name is XML-escaped because the content is HTML. The Accept and Decline links carry the
    // descriptions "/accept" and "/decline", which the listener below compares against.
    val notification = CommonNotifications.createNotification(
      CommonNotifications.DisplayId.FOLLOWING_REQUEST.value,
      CodeWithMeCommonBundle.message("notification.following.request.title"),
      CodeWithMeCommonBundle.message("notification.following.request",
                                     StringUtil.escapeXmlEntities(user.name),
                                     "<br><a href=\"/accept\">Accept</a> <a href=\"/decline\">Decline</a>"),
      icon = AllIcons.CodeWithMe.CwmAccess
    ).setListener(
      object : NotificationListener.Adapter() {
        override fun hyperlinkActivated(notificationFromListener: Notification, e: HyperlinkEvent) {
          // Hiding and expiring first means either link closes the request for good. Decline just
          // falls through without calling anything.
          notificationFromListener.hideBalloon()
          notificationFromListener.expire()
          if (e.description == "/accept") {
            onAccepted()
          }
        }
      }
    )
    // An autoHide of -1 is negative, so no hide is scheduled and the request stays up until a link
    // is clicked or the balloon is dismissed.
    showNotification(project, notification, -1)
  }

  /**
   * Wraps the whole escaped message in a single "/accept" link, so a click anywhere on the text
   * runs onLinkClick. autoHidePeriod is in seconds and defaults to 10.
   */
  fun showClickableLinkNotification(
    project: Project,
    id: String,
    @NotificationTitle title: String,
    @NotificationTitle clickableMessage: String,
    autoHidePeriod: Int = 10,
    onLinkClick: () -> Unit,
  ) {
    val notification = CommonNotifications.createNotification(
      id,
      title,
      "<a href=\"/accept\">${StringUtil.escapeXmlEntities(clickableMessage)}</a>",
    ).setListener(
      object : NotificationListener.Adapter() {
        override fun hyperlinkActivated(notificationFromListener: Notification, e: HyperlinkEvent) {
          notificationFromListener.hideBalloon()
          notificationFromListener.expire()
          if (e.description == "/accept") {
            onLinkClick()
          }
        }
      }
    )
    showNotification(project, notification, autoHidePeriod)
  }

  fun showFollowingRetargetNotification(project: Project, fromUser: String, toUser: String) {
    // Reuses the FOLLOWING_REQUEST display id and goes through showInfoNotification, so it
    // auto-hides after the default 5 seconds.
    showInfoNotification(project, CommonNotifications.DisplayId.FOLLOWING_REQUEST.value,
                         CodeWithMeCommonBundle.message("notification.following.user.changed.title"),
                         CodeWithMeCommonBundle.message("notification.following.user.changed", fromUser, toUser))
  }


  /**
   * Takes the private overload's defaults: a 5-second auto-hide and the session button as the
   * anchor.
   */
  fun showInfoNotification(project: Project, id: String, @NotificationTitle title: String, @NotificationContent content: String) {
    showNotification(
      project,
      CommonNotifications.createNotification(
        id,
        title,
        content,
        icon = AllIcons.CodeWithMe.CwmAccess,
      ),
    )
  }

  /**
   * Shows a lightweight HTML balloon in INFO colours instead of a full notification balloon. It
   * fades out after 5000 ms on its own rather than through the scheduler. The Notification is used
   * only as the fallback when there is no visible anchor.
   */
  fun showGreenNotification(project: Project, id: String, @PopupContent message: String, @NotificationTitle title: String = "") {
    if (applicationEx.isHeadlessEnvironment) return

    val notification = CommonNotifications.createNotification(id, title, message, icon = AllIcons.CodeWithMe.CwmAccess)

    showNotification(project, null, notification) { component, _ ->
      val balloon = JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(
        message,
        notification.icon,
        MessageType.INFO.titleForeground,
        MessageType.INFO.popupBackground,
        null
      ).setShadow(false).setFadeoutTime(5000).createBalloon()
      balloon.id = id

      // Anchors at the middle of the component's bottom edge. For example, a 40x20 button gives
      // the point (20, 20).
      val relativePoint = RelativePoint(component, Point(component.width / 2, component.height))
      balloon.show(relativePoint, Balloon.Position.below)
    }
  }

  /**
   * A variant of showGreenNotification with a custom two-row panel, an optional explicit anchor c,
   * a placement side, an icon and a clickable action label.
   */
  fun showCustomGreenNotification(
    project: Project,
    id: String,
    @PopupContent message: String,
    @NotificationTitle title: String = "",
    c: JComponent? = null,
    position: Balloon.Position = Balloon.Position.below,
    icon: Icon = AllIcons.CodeWithMe.CwmAccess,
    action: AnAction? = null,
    actionText: String? = null
  ) {
    if (applicationEx.isHeadlessEnvironment) return

    val notification = CommonNotifications.createNotification(id, title, message, icon = icon)

    showNotification(project, c, notification) { component, _ ->
      val factory = JBPopupFactory.getInstance()
      val panel = JPanel().apply {
        border = BorderFactory.createEmptyBorder()
        // "wrap 2" makes a two-column grid. The icon and message fill the first row, and the empty
        // label takes the first cell of the second row so the action text lines up under the
        // message.
        layout = MigLayout("wrap 2, ins 0 5 0 5, gapx 5, gapy 0")
        add(JLabel(notification.icon))
        add(JLabel(message))
        add(JLabel())
        // Falls back to the bundle's change-permissions text when actionText is null. The label is
        // always added, but clicking it does nothing when action is null.
        val changePermissionsText = JLabel(CodeWithMeCommonBundle.message("user.notification.html.not.escaped",
                                                                          actionText ?: CodeWithMeCommonBundle.message(
                                                                            "user.notification.change.permissions")))
        changePermissionsText.addMouseListener(object : MouseAdapter() {
          override fun mouseClicked(e: MouseEvent) {
            // The action is invoked directly with an event built from the mouse click, using the
            // place string "unknown".
            action?.actionPerformed(AnActionEvent.createFromInputEvent(action, e, "unknown"))
          }
        })
        add(changePermissionsText)

        background = MessageType.INFO.popupBackground
      }

      val balloon = factory
        .createBalloonBuilder(panel)
        .setShadow(false)
        .setBorderInsets(Insets(2, 2, 2, 2))
        .setBorderColor(MessageType.INFO.borderColor)
        .setFadeoutTime(5000)
        .createBalloon()

      // For below, the anchor is the bottom centre; for any other position it is the top centre.
      // For example, a 40x20 component shown above gives (20, 0).
      val relativePoint = RelativePoint(component, Point(component.width / 2, if (position == Balloon.Position.below) component.height else 0))
      balloon.id = id
      balloon.show(relativePoint, position)
      balloon.revalidate()
    }
  }

  /**
   * Builds a full notification balloon through NotificationsManagerImpl and optionally hides it
   * after autoHide seconds.
   */
  private fun showNotification(
    project: Project,
    notification: Notification,
    autoHide: Int = 5,
    c: JComponent? = null,
    layoutData: Ref<BalloonLayoutData>? = null,
  ) {
    showNotification(project, c, notification) { component, frame ->
      val layout = layoutData ?: BalloonLayoutData.fullContent()
      val balloon = NotificationsManagerImpl.createBalloon(frame, notification, true, false, layout, project)

      val relativePoint = RelativePoint(component, Point(component.width / 2, component.height))
      balloon.id = notification.displayId
      balloon.show(relativePoint, Balloon.Position.below)

      // Any negative autoHide keeps the balloon until it is dismissed. A value of 0 still
      // schedules a hide, with no delay.
      if (autoHide >= 0) {
        EdtScheduler.getInstance().schedule(autoHide.toDuration(DurationUnit.SECONDS)) {
          balloon.hide()
        }
      }
    }
  }

  /**
   * Decides whether a balloon can be shown at all. The work runs under ClientId.localId, so the
   * anchor lookup, frame lookup and any fallback notify happen for the local client.
   */
  private fun showNotification(
    project: Project,
    c: JComponent?,
    notification: Notification,
    notifyIfControlHidden: Boolean = true,
    showBalloon: (JComponent, IdeFrame) -> Unit,
  ) {
    ClientId.withExplicitClientId(ClientId.localId) {
      // An explicit component wins. Otherwise the anchor is the position-tracker component of the
      // current show-popup button, if there is one.
      val component = c ?: CWMShowPopupAction.findCurrentShowPopupButton(project)?.let { ToolbarActionTrackingPopup.getPositionTracker(it).component }
      // If there is no anchor (no session button showing) or it is not on screen, the balloon cannot be placed, so the
      // notification goes to the regular notification system instead, unless the caller opted out.
      if (component == null || !component.isShowing) {
        if (notifyIfControlHidden)
          notification.notify(project)
        return@withExplicitClientId
      }
      val ideFrame = WindowManager.getInstance().getIdeFrame(project)
      // This is the second fallback: there is no frame for the project, or the anchor sits outside
      // that frame, for example in a detached window.
      if (ideFrame == null || !ideFrame.component.isAncestorOf(component)) {
        if (notifyIfControlHidden)
          notification.notify(project)
        return@withExplicitClientId
      }
      // This is reached only when the anchor is showing inside the project's frame, so each lambda
      // can rely on both arguments being valid.
      showBalloon(component, ideFrame)
    }
  }
}
