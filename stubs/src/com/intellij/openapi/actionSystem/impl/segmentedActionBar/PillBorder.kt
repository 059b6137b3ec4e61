// Stand-in for the IDE platform (stubs/): a rounded border.
package com.intellij.openapi.actionSystem.impl.segmentedActionBar

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.geom.RoundRectangle2D
import javax.swing.border.Border

class PillBorder(private val color: Color, private val thickness: Int, private val arc: Float) : Border {
  override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, width: Int, height: Int) {
    val g2 = g.create() as Graphics2D
    g2.color = color
    g2.stroke = BasicStroke(thickness.toFloat())
    g2.draw(RoundRectangle2D.Float(x + thickness / 2f, y + thickness / 2f, width - thickness.toFloat(), height - thickness.toFloat(), arc, arc))
    g2.dispose()
  }

  override fun getBorderInsets(c: Component) = Insets(thickness, thickness, thickness, thickness)
  override fun isBorderOpaque() = false
}
