// Stand-in for the IDE platform (stubs/): lightweight hints (a component shown in a layered pane) and where they point.
package com.intellij.ui

import com.intellij.openapi.editor.Editor
import com.intellij.ui.awt.RelativePoint
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Font
import java.awt.Point
import java.awt.Rectangle
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JLayeredPane
import javax.swing.JPanel

/** Where a hint points (a point in the editor's content) and the style it takes from its component. */
class HintHint(editor: Editor, point: Point) {
  val targetPoint = RelativePoint(editor.contentComponent, point)
  var textForeground: Color? = null
  var textBackground: Color? = null
  var textFont: Font? = null

  fun initStyleFrom(component: JComponent): HintHint = apply {
    textForeground = component.foreground
    textBackground = component.background
    textFont = component.font
  }
}

open class LightweightHint(val component: JComponent) {
  private var holder: JComponent? = null
  var isVisible = false
    private set

  /** Shows the component at (x, y) of [parent]: in its popup layer when it is a layered pane, otherwise only marked shown. */
  fun show(parent: JComponent, x: Int, y: Int, hintHint: HintHint?) {
    if (isVisible) hide()
    isVisible = true
    if (parent !is JLayeredPane) return
    val panel = JPanel(BorderLayout()).apply {
      background = hintHint?.textBackground ?: component.background
      border = BorderFactory.createLineBorder(Color.GRAY)
      add(component)
    }
    panel.bounds = Rectangle(Point(x, y), panel.preferredSize)
    parent.add(panel, JLayeredPane.POPUP_LAYER)
    parent.repaint(panel.bounds)
    holder = panel
  }

  open fun hide(ok: Boolean) {
    if (!isVisible) return
    isVisible = false
    holder?.let { panel ->
      panel.parent?.let { it.remove(panel); it.repaint() }
    }
    holder = null
  }

  fun hide() = hide(false)
}
