// Stand-in for the IDE platform (stubs/): the panel the UI DSL builds.
package com.intellij.openapi.ui

import java.awt.Color
import java.awt.LayoutManager
import javax.swing.JPanel
import javax.swing.border.Border

class DialogPanel(layout: LayoutManager) : JPanel(layout) {
  fun withBackground(color: Color): DialogPanel = apply { background = color }

  fun andOpaque(): DialogPanel = apply { isOpaque = true }

  fun withBorder(border: Border): DialogPanel = apply { this.border = border }
}
