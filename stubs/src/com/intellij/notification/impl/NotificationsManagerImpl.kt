// Stand-in for the IDE platform (stubs/): the notification log (in memory, plus a log line) and notification balloons.
package com.intellij.notification.impl

import com.intellij.notification.Notification
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Ref
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.BalloonLayoutData
import com.intellij.ui.awt.RelativePoint
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.Point
import java.awt.event.InputEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.event.HyperlinkEvent

object NotificationsManagerImpl {
  private val LOG = Logger.getInstance(NotificationsManagerImpl::class.java)

  /** The notification log: each notification sent with notify(project), with that project, oldest first. */
  val log: MutableList<Pair<Notification, Project?>> = CopyOnWriteArrayList()

  @JvmStatic
  fun notify(notification: Notification, project: Project?) {
    log += notification to project
    LOG.info("Notification [${notification.displayId}] ${notification.title}: ${notification.content}" +
             notification.actions.joinToString("") { " [${it.templatePresentation.text}]" })
    // In a shown project window it also pops up as a balloon in the window's bottom-right corner.
    val frame = project?.let { WindowManager.getInstance().getIdeFrame(it) }?.takeIf { it.component.isShowing } ?: return
    createBalloon(frame, notification, false, true, BalloonLayoutData.fullContent(), project)
      .show(RelativePoint(frame.component, Point(frame.component.width - 260, frame.component.height - 12)), Balloon.Position.above)
  }

  /** Runs one of a notification's actions, as a click on it in the log or in its balloon does (not once it expired). */
  fun runAction(notification: Notification, action: AnAction, project: Project?, inputEvent: InputEvent? = null) {
    if (notification.isExpired) return LOG.info("Notification [${notification.displayId}] expired: its actions no longer run")
    val context = DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }
    LOG.info("Notification [${notification.displayId}] action: ${action.templatePresentation.text}")
    action.actionPerformed(AnActionEvent(context, action.templatePresentation.clone(), "Notification", inputEvent, false))
  }

  /** A balloon with the notification's icon, title, content (its links go to the listener) and its actions as links. */
  @JvmStatic
  @Suppress("UNUSED_PARAMETER")
  fun createBalloon(frame: IdeFrame, notification: Notification, showCallout: Boolean, hideOnClickOutside: Boolean,
                    layoutData: Ref<BalloonLayoutData>, parentDisposable: Disposable): Balloon {
    val text = JEditorPane("text/html", "<html><b>${notification.title}</b><br>${notification.content}</html>").apply {
      isEditable = false
      isOpaque = false
      addHyperlinkListener { e ->
        if (e.eventType == HyperlinkEvent.EventType.ACTIVATED) notification.listener?.hyperlinkUpdate(notification, e)
      }
    }
    val panel = JPanel(BorderLayout(8, 4)).apply {
      isOpaque = false
      notification.icon?.let { add(JLabel(it), BorderLayout.WEST) }
      add(text)
    }
    if (notification.actions.isNotEmpty()) {
      panel.add(JPanel(FlowLayout(FlowLayout.LEFT, 8, 0)).apply {
        isOpaque = false
        notification.actions.forEach { action ->
          add(JLabel("<html><a href=''>${action.templatePresentation.text}</a></html>").apply {
            addMouseListener(object : MouseAdapter() {
              override fun mouseClicked(e: MouseEvent) = runAction(notification, action, parentDisposable as? Project, e)
            })
          })
        }
      }, BorderLayout.SOUTH)
    }
    // Only hideOnClickOutside reaches the builder here; showCallout and layoutData are ignored,
    // while the platform uses them for the balloon's pointer and its place in the layout.
    val balloon = JBPopupFactory.getInstance().createBalloonBuilder(panel).setHideOnClickOutside(hideOnClickOutside).createBalloon()
    notification.setBalloon(balloon)
    Disposer.register(parentDisposable, balloon)
    return balloon
  }
}
