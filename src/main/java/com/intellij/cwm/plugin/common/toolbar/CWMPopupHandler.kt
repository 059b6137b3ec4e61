/*
 * Contract for the toolbar popup strategies: each one builds the button component for
 * CWMShowPopupAction and handles its click. showNewStartSessionPopup is true only under the new UI
 * with the registry flag enabled.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.ExperimentalUI
import javax.swing.JComponent

interface CWMPopupHandler {
  fun createCustomComponent(action: CWMShowPopupAction, presentation: Presentation, place: String): JComponent
  fun actionPerformed(e: AnActionEvent)

  interface CwmShowPopupButton

  companion object {
    val showNewStartSessionPopup
      get() = ExperimentalUI.isNewUI() && Registry.`is`("cwm.show.new.start.session.popup")
  }
}
