/*
 * Default new-UI popup behaviour: implementers supply createPopup, and actionPerformed shows that
 * popup anchored to the toolbar button. The button is taken first from the presentation's
 * component and then from a project-wide lookup. If neither exists, the popup is centred on focus
 * instead. While the popup is open, the button's presentation shows the toggled state.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.util.PopupUtil
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.AbstractPopup
import java.awt.Point
import javax.swing.JComponent
import kotlin.math.max

interface CWMPopupHandlerNewUI : CWMPopupHandler {
  override fun createCustomComponent(action: CWMShowPopupAction, presentation: Presentation, place: String): JComponent {
    return CWMNewUIButton(action, presentation, place)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val popup = createPopup(project, e)
    // The component bound to this very presentation wins; the project lookup covers events whose
    // presentation has no component.
    var component = e.presentation.getClientProperty(CustomComponentAction.COMPONENT_KEY) as? ActionButton
    if (component == null) {
      component = CWMShowPopupAction.findCurrentShowPopupButton(project)
    }
    component?.let {
      PopupUtil.addToggledStateListener(popup, it.presentation)
    }
    if (component == null) {
      popup.showInFocusCenter()
    }
    else {
      // place the popup so that its right edge lines up with the button's bottom-right corner
      val pointOnToolbar = RelativePoint(component, Point(component.width, component.height)).getPointOn(component.parent).originalPoint
      // Example: a bottom-right corner at x=500 with a 320-wide popup gives shiftX=180; a popup
      // wider than 500 yields a negative shift, which is clamped to 0 at the parent's left edge.
      val shiftX = pointOnToolbar.x - (popup as AbstractPopup).preferredContentSize.width
      val calculatedPoint = Point(max(0, shiftX), pointOnToolbar.y)
      popup.setRequestFocus(true)
      popup.show(RelativePoint(component.parent, calculatedPoint))
    }
  }

  fun createPopup(project: Project, event: AnActionEvent): CWMNewStartSessionPopup
}
