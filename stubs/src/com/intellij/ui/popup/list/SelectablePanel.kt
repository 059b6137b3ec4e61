// Stand-in for the IDE platform (stubs/): a list row panel that paints its selection as a filled area inside the row.
package com.intellij.ui.popup.list

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Graphics
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JPanel

class SelectablePanel private constructor() : JPanel(BorderLayout()) {
  var selectionColor: Color? = null
  var selectionInsets: Insets = Insets(0, 0, 0, 0)

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    val color = selectionColor ?: return
    g.color = color
    val i = selectionInsets
    g.fillRoundRect(i.left, i.top, width - i.left - i.right, height - i.top - i.bottom, 8, 8)
  }

  companion object {
    @JvmStatic
    fun wrap(component: JComponent, background: Color) = SelectablePanel().apply {
      this.background = background
      add(component)
    }
  }
}
