// Stand-in for the IDE platform (stubs/): points and rectangles relative to a component.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point
import java.awt.Rectangle
import javax.swing.SwingUtilities

class RelativePoint(val originalComponent: Component, val originalPoint: Point) {
  companion object {
    @JvmStatic
    fun getSouthOf(component: Component) = RelativePoint(component, Point(component.width / 2, component.height))

    @JvmStatic
    fun getSouthEastOf(component: Component) = RelativePoint(component, Point(component.width, component.height))
  }

  val component: Component get() = originalComponent
  val point: Point get() = Point(originalPoint)

  val screenPoint: Point
    get() = Point(originalPoint).also { if (originalComponent.isShowing) SwingUtilities.convertPointToScreen(it, originalComponent) }

  fun getPointOn(component: Component): RelativePoint =
    RelativePoint(component, SwingUtilities.convertPoint(originalComponent, originalPoint, component))
}

class RelativeRectangle(private val component: Component) {
  fun getRectangleOn(target: Component): Rectangle =
    SwingUtilities.convertRectangle(component.parent ?: component, component.bounds, target)
}
