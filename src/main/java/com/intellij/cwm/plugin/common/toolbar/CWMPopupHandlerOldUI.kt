/*
 * Old-UI popup behaviour built around a custom ActionButton that owns a
 * ToolbarActionTrackingPopup. The button creates that popup when it is built or re-added to the
 * hierarchy and disposes it when removed. A click, whether routed through the handler or made on
 * the button itself, ends in showPopup, which marks the presentation selected while the popup is
 * visible. When no button can be found, the handler shows a new popup under the event's context
 * component.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.ide.HelpTooltip
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.GotItTooltip
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import javax.swing.JComponent

object CWMPopupHandlerOldUI : CWMPopupHandler {
  /**
   * Yields null when the found component is not this handler's button class.
   */
  private fun findCurrentShowPopupButton(project: Project): CwmShowPopupButton? {
    return CWMShowPopupAction.findCurrentShowPopupButton(project) as? CwmShowPopupButton
  }

  override fun createCustomComponent(action: CWMShowPopupAction, presentation: Presentation, place: String): JComponent {
    return CwmShowPopupButton(action, presentation, place).apply {
      isOpaque = false
      border = JBUI.Borders.empty(JBUI.CurrentTheme.Toolbar.toolbarButtonInsets(place == ActionPlaces.MAIN_TOOLBAR))
    }
  }

  private val DEFAULT_MINIMUM_BUTTON_SIZE: Dimension = JBUI.size(32, 22)
  /**
   * Main-toolbar buttons under the new UI take the platform's experimental minimum size; all
   * others use 32x22, scaled by JBUI.
   */
  private fun calcMinSize(place: String): Dimension {
    return if (isExperimentalToolbar(place)) ActionToolbar.experimentalToolbarMinimumButtonSize() else DEFAULT_MINIMUM_BUTTON_SIZE
  }

  private fun isExperimentalToolbar(place: String): Boolean {
    return ExperimentalUI.isNewUI() && ActionPlaces.MAIN_TOOLBAR == place
  }

  const val MAX_ROWS_COUNT: Int = 30

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // Lookup order: first the component bound to this presentation, then the project's current
    // button.
    val button = e.presentation.getClientProperty(CustomComponentAction.COMPONENT_KEY) as? CwmShowPopupButton
                 ?: findCurrentShowPopupButton(project)
    if (button != null) {
      button.showPopup(e)
    }
    else {
      // The fallback needs both an IdeFrame for the project and a JComponent context component;
      // without either one, the click is silently dropped.
      val frame = WindowManager.getInstance().getFrame(project)
      if (frame !is IdeFrame) {
        return
      }
      val parent = PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(e.dataContext) as? JComponent ?: return

      ToolbarActionTrackingPopup().show(e.dataContext, parent)
    }
  }

  private class CwmShowPopupButton(action: CWMShowPopupAction, presentation: Presentation, val place: String)
    : ActionButton(action, presentation, place, calcMinSize(place)), CWMPopupHandler.CwmShowPopupButton {

    /**
     * Null between removeNotify and the next addNotify, so every use must handle null.
     */
    var popup: ToolbarActionTrackingPopup? = null

    init {
      initPopup()
    }

    private fun initPopup() {
      popup = ToolbarActionTrackingPopup()
      // In the main menu the popup is created but is not assigned to the presentation.
      if (place != ActionPlaces.MAIN_MENU) {
        popup?.assignTo(presentation, GotItTooltip.BOTTOM_LEFT)
      }
    }

    override fun actionPerformed(event: AnActionEvent) {
      // Hide the help tooltip first so it does not sit over the popup.
      HelpTooltip.hide(this)
      showPopup(event)
    }

    fun showPopup(event: AnActionEvent) {
      val project = event.project ?: return
      val frame = WindowManager.getInstance().getFrame(project)
      if (frame !is IdeFrame) {
        return
      }
      val curPopup = popup ?: return
      val presentation = event.presentation
      // The toggled look follows the popup: it is set just before the popup is shown and cleared
      // when the popup closes.
      curPopup.addListenerBeforeShowing(object : JBPopupListener {
        override fun beforeShown(event: LightweightWindowEvent) {
          Toggleable.setSelected(presentation, true)
        }

        override fun onClosed(event: LightweightWindowEvent) {
          Toggleable.setSelected(presentation, false)
        }
      })
      curPopup.show(event.dataContext, this)
    }

    override fun addNotify() {
      super.addNotify()
      // The first attach already has a popup from init; this branch rebuilds the popup only after
      // removeNotify has disposed it.
      if (popup == null) {
        initPopup()
      }
    }

    override fun removeNotify() {
      super.removeNotify()

      // Disposing the popup and clearing the field makes showPopup return early until the button
      // is attached again.
      popup?.let { Disposer.dispose(it) }
      popup = null
    }
  }
}
