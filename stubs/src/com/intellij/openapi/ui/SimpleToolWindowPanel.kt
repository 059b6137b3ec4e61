// Stand-in for the IDE platform (stubs/): a tool-window tab's panel holding one content component.
package com.intellij.openapi.ui

import java.awt.BorderLayout
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel

/** [vertical] would place a toolbar on the left; no toolbar is set here, so only [borderless] matters. */
class SimpleToolWindowPanel(@Suppress("UNUSED_PARAMETER") vertical: Boolean, borderless: Boolean) : JPanel(BorderLayout()) {
  init {
    if (!borderless) border = BorderFactory.createEtchedBorder()
  }

  fun setContent(component: JComponent) {
    removeAll()
    add(component, BorderLayout.CENTER)
    revalidate()
  }
}
