// Stand-in for the IDE platform (stubs/): popup helpers.
package com.intellij.openapi.ui.popup.util

import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import javax.swing.JComponent

object PopupUtil {
  /** Renderer rows here always take their preferred height, so there is nothing to configure. */
  @Suppress("UNUSED_PARAMETER")
  fun configListRendererFlexibleHeight(component: JComponent) {}

  /** Keeps [presentation] toggled on while [popup] is shown. */
  fun addToggledStateListener(popup: JBPopup, presentation: Presentation) {
    popup.addListener(object : JBPopupListener {
      override fun beforeShown(event: LightweightWindowEvent) = Toggleable.setSelected(presentation, true)
      override fun onClosed(event: LightweightWindowEvent) = Toggleable.setSelected(presentation, false)
    })
  }
}
