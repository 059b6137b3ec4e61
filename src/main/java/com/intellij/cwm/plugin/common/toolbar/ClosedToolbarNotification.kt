/*
 * Watches, for as long as a collaborative session is enabled, whether every toolbar that can hold
 * the session controls has been hidden, and then posts a notification that offers to reopen one.
 * At startup it records which toolbars are visible. When the session turns on, it checks the
 * current settings once and then subscribes a settings listener. When the session turns off, it
 * drops that subscription. The listener compares each new settings state with the remembered one
 * to choose which toolbar to offer, and the notification's action turns that toolbar back on.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.CommonNotifications
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.ide.ui.ToolbarSettings
import com.intellij.ide.ui.UISettings
import com.intellij.ide.ui.UISettingsListener
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.Project
import com.intellij.ui.ExperimentalUI
import com.intellij.util.messages.MessageBusConnection
import com.jetbrains.rd.platform.util.idea.LifetimedService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
internal class ClosedToolbarNotification(private val project: Project, cs: CoroutineScope) : LifetimedService() {

  /**
   * Only Navigation bar can show Cwm controls in old UI.
   */
  private fun cwmControlsCanBeInNavbar(): Boolean {
    // In the new UI the navigation bar never counts as a place for the controls, so its setting is
    // ignored there.
    return !ExperimentalUI.isNewUI()
  }

  /**
   * These hold the visibility seen at the last settings change. They stay true until init records
   * the real values.
   */
  private var prevShowMainToolbar = true
  private var prevShowNavigationBar = true
  private var prevShowNewToolbar = true
  private var prevShowNewUIMainToolbar = true

  private fun rememberToolbarValues() {
    prevShowMainToolbar = UISettings.getInstance().showMainToolbar
    // This is stored as false in the new UI, so the listener never offers the navigation bar
    // there.
    prevShowNavigationBar = cwmControlsCanBeInNavbar() && UISettings.getInstance().showNavigationBar
    prevShowNewToolbar = ToolbarSettings.getInstance().isVisible
    prevShowNewUIMainToolbar = UISettings.getInstance().showNewMainToolbar
  }

  /**
   * Runs on every settings change but acts only when all four toolbars are off.
   */
  private val listener = UISettingsListener { settings ->
    if (!settings.showMainToolbar
        && (!cwmControlsCanBeInNavbar() || !settings.showNavigationBar)
        && !ToolbarSettings.getInstance().isVisible
        && !settings.showNewMainToolbar
    ) {
      // Picks the first toolbar that was visible before this change, in this priority order. If
      // nothing was visible before (already all hidden), no notification is shown again.
      when {
        prevShowNewUIMainToolbar -> showNotification(ToolbarType.NEW_UI_MAIN_TOOLBAR)
        prevShowNavigationBar -> showNotification(ToolbarType.NAVIGATION_BAR)
        prevShowMainToolbar -> showNotification(ToolbarType.MAIN_TOOLBAR)
        prevShowNewToolbar -> showNotification(ToolbarType.NEW_MAIN_TOOLBAR)
      }
    }
    // Refreshed after every check, so the next change is compared against this state.
    rememberToolbarValues()
  }

  /**
   * Non-null only while the session is enabled.
   */
  var connection: MessageBusConnection? = null

  init {
    cs.launch(Dispatchers.EDT) {
      rememberToolbarValues()

      val sessionEnabled = UserManager.getInstance(project).sessionEnabled

      sessionEnabled.advise(serviceLifetime) { enabled ->
        if (enabled) {
          // If everything is already hidden when the session starts, notify at once, offering the
          // toolbar that fits the current UI.
          if ((!cwmControlsCanBeInNavbar() || !UISettings.getInstance().showNavigationBar)
              && !UISettings.getInstance().showMainToolbar
              && !ToolbarSettings.getInstance().isVisible
              && !UISettings.getInstance().showNewMainToolbar
          ) {
            if (cwmControlsCanBeInNavbar()) {
              showNotification(ToolbarType.NAVIGATION_BAR)
            }
            else {
              showNotification(ToolbarType.NEW_UI_MAIN_TOOLBAR)
            }
          }
          // Each enable opens a new connection, which the disable branch disconnects.
          connection = project.messageBus.connect().apply {
            subscribe(UISettingsListener.TOPIC, listener)
          }
        }
        else {
          connection?.disconnect()
          connection = null
        }
      }
    }
  }

  private fun showNotification(type: ToolbarType) {
    val keymap = KeymapManager.getInstance().activeKeymap

    // Looks up the host action's shortcut first and falls back to the thin-client action.
    val shortcuts = keymap.getShortcuts("CWMHostShowPopupAction").ifEmpty {
      keymap.getShortcuts("CWMThinClientShowPopupAction")
    }
    // Without a shortcut for either action the notice names none.
    val shortcut = shortcuts.firstOrNull()
    val notification = CommonNotifications.createNotification(
      CommonNotifications.DisplayId.CONTROLS_HIDDEN.value,
      CodeWithMeCommonBundle.message("closed.toolbar.notification.name"),
      if (shortcut == null) CodeWithMeCommonBundle.message("closed.toolbar.notification.description.no.shortcut")
      else CodeWithMeCommonBundle.message("closed.toolbar.notification.description", KeymapUtil.getShortcutText(shortcut)))

    val text = when (type) {
      // The three toolbar kinds share one label.
      ToolbarType.MAIN_TOOLBAR, ToolbarType.NEW_MAIN_TOOLBAR, ToolbarType.NEW_UI_MAIN_TOOLBAR ->
        CodeWithMeCommonBundle.message("closed.toolbar.notification.show.toolbar.action")
      ToolbarType.NAVIGATION_BAR ->
        CodeWithMeCommonBundle.message("closed.toolbar.notification.show.navigation.bar.action")
    }
    notification.addAction(object : AnAction(text) {
      override fun actionPerformed(e: AnActionEvent) {
        when (type) {
          ToolbarType.MAIN_TOOLBAR -> UISettings.getInstance().showMainToolbar = true
          ToolbarType.NAVIGATION_BAR -> UISettings.getInstance().showNavigationBar = true
          ToolbarType.NEW_MAIN_TOOLBAR -> {
            ToolbarSettings.getInstance().isVisible = true
            UISettings.getInstance().fireUISettingsChanged()
          }
          ToolbarType.NEW_UI_MAIN_TOOLBAR -> UISettings.getInstance().showNewMainToolbar = true
        }
        // This change reaches the listener, which re-snapshots. Because a toolbar is now visible,
        // no new notice follows.
        UISettings.getInstance().fireUISettingsChanged()
        // Expiring closes the notice once its action has been used.
        notification.expire()
      }
    })
    notification.notify(project)
  }

  enum class ToolbarType {
    MAIN_TOOLBAR, NAVIGATION_BAR, NEW_MAIN_TOOLBAR, NEW_UI_MAIN_TOOLBAR
  }
}
