// Stand-in for the host side of the plug-in (stubs/): the project window, and a menu that plays the guests' part.
package host

import com.intellij.cwm.plugin.common.users.CWMUserFocusHost
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.keymap.KeyboardShortcut
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.impl.IdeFrameImpl
import com.intellij.ide.DataManager
import com.intellij.ui.ExperimentalUI
import com.jetbrains.codeWithMe.model.RdUserModel
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.JCheckBoxMenuItem
import javax.swing.JComponent
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JOptionPane
import javax.swing.Timer

class HostWindow(private val session: HostSession) {
  private val project = session.project
  val frame = IdeFrameImpl(project)

  fun show() {
    fun toolbar(place: String, group: String) = ActionToolbarImpl(place, ActionManager.getInstance().getAction(group) as ActionGroup, true)
    if (ExperimentalUI.isNewUI()) frame.setToolbar(toolbar(ActionPlaces.MAIN_TOOLBAR, "MainToolbarRight"))
    else {
      frame.setToolbar(toolbar(ActionPlaces.MAIN_TOOLBAR, "MainToolbar"))
      frame.setNavigationBar(toolbar(ActionPlaces.NAVIGATION_BAR_TOOLBAR, "NavBarToolBar"))
    }
    frame.setEditorComponent((FileEditorManager.getInstance(project) as FileEditorManagerImpl).component)
    frame.jMenuBar.add(sessionMenu())
    bindShortcuts()
    // The IDE refreshes its toolbars on activity; the stand-in does so every second.
    Timer(1000) { ActionToolbarImpl.updateAllToolbarsImmediately() }.start()
    frame.isVisible = true
  }

  private fun bindShortcuts() {
    val keymap = KeymapManager.getInstance().activeKeymap
    for (id in listOf("CWMHostShowPopupAction")) {
      val stroke = (keymap.getShortcuts(id).firstOrNull() as? KeyboardShortcut)?.firstKeyStroke ?: continue
      frame.rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, id)
      frame.rootPane.actionMap.put(id, object : AbstractAction() {
        override fun actionPerformed(e: ActionEvent) {
          val action = ActionManager.getInstance().getAction(id)
          val presentation = action.templatePresentation.clone()
          action.actionPerformed(AnActionEvent(DataManager.getInstance().getDataContext(frame.rootPane), presentation, ActionPlaces.MAIN_TOOLBAR, null, false))
        }
      })
    }
  }

  private fun item(text: String, action: () -> Unit) = JMenuItem(text).apply { addActionListener { action() } }

  /** Plays what the guests do: join, leave, ask the host to follow, stop leading, turn the camera on; and ends the session. */
  private fun sessionMenu() = JMenu("Session").apply {
    addMenuListener(object : javax.swing.event.MenuListener {
      override fun menuSelected(e: javax.swing.event.MenuEvent) = fill(this@apply)
      override fun menuDeselected(e: javax.swing.event.MenuEvent) {}
      override fun menuCanceled(e: javax.swing.event.MenuEvent) {}
    })
  }

  private fun fill(menu: JMenu) {
    menu.removeAll()
    menu.add(item("Start Session") { session.startSession() })
    menu.add(item("End Session") { session.endSession() })
    menu.add(item("Guest Joins…") { JOptionPane.showInputDialog(frame, "Guest name")?.takeIf { it.isNotBlank() }?.let { session.join(it) } })
    menu.add(item("Guest Asks to Join…") { JOptionPane.showInputDialog(frame, "Guest name")?.takeIf { it.isNotBlank() }?.let { session.ask(it) } })
    menu.add(JCheckBoxMenuItem("Shared Access (Mirror Mode)", session.mirrorModeTracker.sharedAccess).apply {
      addActionListener { session.mirrorModeTracker.sharedAccess = isSelected; session.mirrorModeTracker.updateMirroredWindows() }
    })
    menu.add(item("Help on Session Settings") { HelpManager.getInstance().invokeHelp("CodeWithMe") })
    menu.addSeparator()
    session.guests.forEach { menu.add(guestMenu(it)) }
  }

  private fun guestMenu(user: RdUserModel) = JMenu(user.name).apply {
    add(item("Ask Host to Follow") { UserNotifications.askForFollowOtherUser(project, user, false) { session.userManager.startFollowing(user) } })
    add(item("Stop Leading") { session.userManager.dropLead() })
    add(item("Turn Camera On/Off") { session.toggleCamera(user) })
    val focus = CWMUserFocusHost.getInstance(project) as HostUserFocusHost
    ToolWindowManager.getInstance(project).toolWindows.forEach { window ->
      if (focus.activeToolWindows[user] == window.id) add(item("Close Tool Window ${window.id}") { focus.activeToolWindows.remove(user) })
      else add(item("Open Tool Window ${window.id}") { focus.activeToolWindows[user] = window.id })
    }
    add(item("Leave") { session.leave(user) })
  }
}
