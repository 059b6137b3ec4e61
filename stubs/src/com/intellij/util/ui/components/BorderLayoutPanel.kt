// Stand-in for the IDE platform (stubs/): a panel with a border layout and add-to-side helpers.
package com.intellij.util.ui.components

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import javax.swing.JPanel

/**
 * The gaps are used unscaled here, while the platform's panel scales them.
 */
open class BorderLayoutPanel(hgap: Int = 0, vgap: Int = 0) : JPanel(BorderLayout(hgap, vgap)) {
  fun addToCenter(component: Component) = apply { add(component, BorderLayout.CENTER) }
  fun addToTop(component: Component) = apply { add(component, BorderLayout.NORTH) }
  fun addToBottom(component: Component) = apply { add(component, BorderLayout.SOUTH) }
  fun addToLeft(component: Component) = apply { add(component, BorderLayout.WEST) }
  fun addToRight(component: Component) = apply { add(component, BorderLayout.EAST) }
  fun withBackground(color: Color) = apply { background = color }
}
