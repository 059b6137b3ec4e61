/*
 * Exercises the two session popups. The old-UI CWMPopup from ToolbarActionTrackingPopup has a row
 * per guest with a following state, and its header and footer track the session. The new-UI popup,
 * opened through CWMHostShowPopupAction, shows the free session time left, turns to the error
 * colour near the end and reports expiry. Its user list keeps the selection within its rows. The
 * last test hides toolbars one by one and expects a notice only when the last bar able to hold the
 * controls goes, with an action that shows that bar again.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle.message
import com.intellij.cwm.plugin.common.StandIn
import com.intellij.cwm.plugin.common.connection.CwmConnectionStatusService
import com.intellij.cwm.plugin.common.toolbar.combobox.CWMPopup
import com.intellij.ide.ui.ToolbarSettings
import com.intellij.ide.ui.UISettings
import com.intellij.notification.impl.NotificationsManagerImpl
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.serviceIfCreated
import com.intellij.ui.ColorUtil
import com.intellij.ui.popup.AbstractPopup
import com.intellij.ui.popup.PopupFactoryImpl.ActionItem
import com.intellij.util.ui.NamedColorUtil
import com.jetbrains.codeWithMe.model.CWMSessionStatus
import host.HostSession
import java.awt.Component
import java.awt.Container
import java.awt.event.KeyEvent
import javax.swing.JLabel
import javax.swing.JPanel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SessionPopupTest {
  /**
   * Flattens a component tree: the component first, then each child's subtree in order.
   */
  private fun all(c: Component): List<Component> = listOf(c) + ((c as? Container)?.components?.flatMap { all(it) } ?: emptyList())

  /**
   * Trimmed texts of every label in the tree; labels with null text are skipped.
   */
  private fun labels(c: Component) = all(c).filterIsInstance<JLabel>().mapNotNull { it.text?.trim() }

  /** The session button's action, as its shortcut runs it: the new-UI popup (centred, there is no button headless). */
  private fun newUiPopup(session: HostSession): CWMNewStartSessionPopup = StandIn.edt {
    val action = ActionManager.getInstance().getAction("CWMHostShowPopupAction")
    action.actionPerformed(AnActionEvent(StandIn.context(session.project), action.templatePresentation.clone(), ActionPlaces.MAIN_TOOLBAR, null, false))
    AbstractPopup.getShowingPopups().last() as CWMNewStartSessionPopup
  }

  @Test
  fun `old UI popup lists the users with their state, and its header and footer follow the session`() {
    val session = StandIn.start("Alice", "Bob")
    val tracking = ToolbarActionTrackingPopup()
    val popup = StandIn.edt {
      tracking.show(StandIn.context(session.project), JPanel())
      AbstractPopup.getShowingPopups().last() as CWMPopup
    }
    // Each list row wraps a user's action group; these objects are kept, so their state is read
    // again after later changes.
    val users = (0 until popup.list.model.size).map { (popup.list.model.getElementAt(it) as ActionItem).action as RdUserActionGroup }
    assertEquals(listOf("Alice", "Bob"), users.map { it.user.name })
    // Following Bob sets his state text while Alice's stays empty.
    StandIn.edt { session.userManager.startFollowing(users[1].user) }
    assertEquals(listOf("", message("user.state.following")), users.map { it.state })

    // Only the two access-status texts are kept, so other labels in the popup do not disturb the
    // check.
    fun status() = labels(popup.content).filter { it == message("product.status.access.enabled") || it == message("product.status.no.access") }
    assertEquals(listOf(message("product.status.access.enabled")), status())
    assertTrue(popup.footerComponent.isVisible)
    // Ending the session switches the status to no access and hides the footer; restarting brings
    // the enabled text back.
    StandIn.edt { session.endSession() }
    assertEquals(listOf(message("product.status.no.access")), status())
    assertFalse(popup.footerComponent.isVisible)
    StandIn.edt { session.startSession() }
    assertEquals(listOf(message("product.status.access.enabled")), status())
    // Disposing the tracking object closes the popup it showed.
    StandIn.edt { tracking.dispose() }
  }

  @Test
  fun `footer shows the time left, in the error colour only within the last 5 minutes, and the expired text`() {
    val session = StandIn.start("Alice")
    val status = CwmConnectionStatusService.getInstance()
    val popup = newUiPopup(session)
    // The error foreground as a # and hex string, the form the footer's HTML uses.
    val error = "#" + ColorUtil.toHex(NamedColorUtil.getErrorForeground())
    fun text() = labels(popup.footerComponent).single()
    // Sets the remaining free time from minutes; for example 3 minutes becomes 180000 ms.
    fun left(minutes: Long) = StandIn.edt { status.freeSessionRemainingTimeMs.set(minutes * 60_000) }

    // 123 minutes is shown as 02:03, hours and minutes, in the normal colour.
    left(2 * 60 + 3)
    assertEquals(message("license.free.time.left.new.ui", "02:03"), text())
    // 3 minutes is inside the last 5, so the same text is wrapped in the error colour, and the
    // footer stays visible.
    left(3)
    assertEquals(message("license.free.time.left.new.ui", "<font color=${error}>00:03</font>"), text())
    assertTrue(popup.footerComponent.isVisible)
    // Once the status is EXPIRED, the label holds the expired text with the error colour and the
    // footer component is hidden.
    StandIn.edt { status.sessionStatus.set(CWMSessionStatus.EXPIRED) }
    assertEquals(message("license.expired", error), text())
    assertFalse(popup.footerComponent.isVisible)
    StandIn.edt { popup.cancel() }
  }

  @Test
  fun `user list keys move within the rows`() {
    val session = StandIn.start("Alice", "Bob")
    val popup = newUiPopup(session)
    val list = all(popup.content).filterIsInstance<CWMNewStartSessionPopup.MyList>().single()
    // Sends a key press straight to the list's key handling instead of going through keyboard
    // focus.
    fun press(key: Int) = StandIn.edt { list.processKeyEvent(KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED)) }

    val rows = listOf(KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_UP, KeyEvent.VK_UP).map { press(it); list.selectedIndex }
    // With two rows the selection stops at row 1 going down and at row 0 going up, without
    // wrapping.
    assertEquals(listOf(0, 1, 1, 0, 0), rows)
    StandIn.edt { popup.cancel() }
  }

  @Test
  fun `hiding the last toolbar that can hold the controls shows the notice, whose action shows it again`() {
    val toolbar = "closed.toolbar.notification.show.toolbar.action"
    // New UI or not, the toolbars hidden in turn (the last one is offered again), the action's text.
    val cases = listOf(
      Triple(true, listOf("newUi"), toolbar),
      Triple(false, listOf("main", "nav"), "closed.toolbar.notification.show.navigation.bar.action"),
      Triple(false, listOf("nav", "main"), toolbar),
      Triple(false, listOf("nav", "main", "new"), toolbar),
    )
    try {
      for ((newUi, hidden, actionKey) in cases) {
        // Chooses new or old UI before the session starts, so the session is created under that
        // setting.
        System.setProperty("ide.experimental.ui", "$newUi")
        val session = StandIn.start("Alice")
        val ui = UISettings.getInstance()
        val bars = mapOf("newUi" to ui::showNewMainToolbar, "main" to ui::showMainToolbar, "nav" to ui::showNavigationBar,
                         "new" to ToolbarSettings.getInstance()::isVisible)
        // The new toolbar starts visible only in the case that hides it later.
        ToolbarSettings.getInstance().isVisible = "new" in hidden
        // The project's startup activity requests the notice's service.
        repeat(300) { if (session.project.serviceIfCreated<ClosedToolbarNotification>() == null) Thread.sleep(10) }
        // Runs what startup posted before the log is cleared, so only notices from the hides below
        // are counted.
        StandIn.flush()
        NotificationsManagerImpl.log.clear()
        // Turns one bar off, fires the settings change so listeners react, and returns how many
        // notices are logged so far.
        fun hide(bar: String) = StandIn.edt { bars.getValue(bar).set(false); ui.fireUISettingsChanged() }.let { NotificationsManagerImpl.log.size }

        // Every hide but the last logs nothing and the last logs exactly one notice; for main then
        // nav the sizes are 0 and 1.
        assertEquals(List(hidden.size - 1) { 0 } + 1, hidden.map(::hide), "$hidden")
        val notice = NotificationsManagerImpl.log.single().first
        assertEquals(message("closed.toolbar.notification.description", "Ctrl+Shift+Y"), notice.content)
        val action = notice.actions.single()
        assertEquals(message(actionKey), action.templatePresentation.text)
        // Running the notice's action turns the last hidden bar back on, leaves the others off and
        // expires the notice.
        StandIn.edt { NotificationsManagerImpl.runAction(notice, action, session.project) }
        assertEquals(listOf(hidden.last()), hidden.filter { bars.getValue(it).get() })
        assertTrue(notice.isExpired)
        // With the session off nothing is watched.
        StandIn.edt { session.endSession() }
        // Hiding that bar again after the session ends still leaves one notice in the log.
        assertEquals(1, hide(hidden.last()))
      }
    }
    finally {
      // The UI mode property is global, so it is cleared even when a case fails.
      System.clearProperty("ide.experimental.ui")
    }
  }
}
