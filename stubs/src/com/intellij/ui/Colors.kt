// Stand-in for the IDE platform (stubs/): theme colours (light theme only), UI mode and colour helpers.
package com.intellij.ui

import java.awt.Color
import javax.swing.UIManager

/** A colour that may be computed on each use. */
open class JBColor(private val supplier: () -> Color) : Color(0, true) {
  /**
   * The dark colour is ignored here, so the colour never changes with the theme, unlike the
   * platform's JBColor, which paints the dark colour under a dark theme.
   */
  constructor(regular: Color, @Suppress("UNUSED_PARAMETER") dark: Color) : this({ regular })
  constructor(regular: Int, dark: Int) : this(Color(regular), Color(dark))

  companion object {
    @JvmField val RED: JBColor = JBColor(Color.RED, Color.RED)

    @JvmStatic
    fun namedColor(name: String, default: Color): JBColor = JBColor { UIManager.getColor(name) ?: default }

    @JvmStatic
    fun namedColor(name: String, default: Int): JBColor = namedColor(name, Color(default))

    @JvmStatic
    fun get(name: String, default: Color): JBColor = namedColor(name, default)

    @JvmStatic
    fun lazy(supplier: () -> Color): JBColor = JBColor(supplier)

    @JvmStatic
    fun background(): JBColor = namedColor("Panel.background", Color.WHITE)
  }

  private val color: Color get() = supplier()
  override fun getRGB() = color.rgb
  override fun getRed() = color.red
  override fun getGreen() = color.green
  override fun getBlue() = color.blue
  override fun getAlpha() = color.alpha
  override fun brighter(): Color = color.brighter()
  override fun darker(): Color = color.darker()
  override fun equals(other: Any?) = other is Color && other.rgb == rgb
  override fun hashCode() = rgb
  override fun toString() = "JBColor($color)"
}

object ColorUtil {
  @JvmStatic
  fun toHex(color: Color): String = String.format("%02x%02x%02x", color.red, color.green, color.blue)

  @JvmStatic
  fun toHtmlColor(color: Color): String = "#" + toHex(color)
}

/** The new UI is on unless -Dide.experimental.ui=false. */
object ExperimentalUI {
  @JvmStatic
  fun isNewUI(): Boolean = System.getProperty("ide.experimental.ui") != "false"
}

object ClientProperty {
  fun <T> put(component: javax.swing.JComponent, key: com.intellij.openapi.util.Key<T>, value: T?) = component.putClientProperty(key, value)
}

object ComponentUtil {
  fun <T> getParentOfType(cls: Class<out T>, component: java.awt.Component?): T? {
    var c = component
    while (c != null) {
      if (cls.isInstance(c)) return cls.cast(c)
      c = c.parent
    }
    return null
  }

  fun getWindow(component: java.awt.Component?): java.awt.Window? =
    component as? java.awt.Window ?: component?.let { javax.swing.SwingUtilities.getWindowAncestor(it) }
}
