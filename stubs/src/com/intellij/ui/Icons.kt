// Stand-in for the IDE platform (stubs/): icon loading (blank icons of an SVG's size), layered and badged icons.
package com.intellij.ui

import com.intellij.openapi.util.ScalableIcon
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.RenderingHints
import java.awt.Graphics2D
import javax.swing.Icon

/** An icon of the given size that paints nothing (what a blank placeholder SVG shows). */
open class EmptyIcon(private val width: Int, private val height: Int = width) : ScalableIcon {
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {}
  override fun getIconWidth() = width
  override fun getIconHeight() = height
  override fun scale(scaleFactor: Float): Icon = EmptyIcon((width * scaleFactor).toInt(), (height * scaleFactor).toInt())
}

class IconManager {
  companion object {
    private val instance = IconManager()

    @JvmStatic
    fun getInstance(): IconManager = instance
  }

  /** Reads the SVG's width and height; a missing resource gives a 16 px icon. */
  @Suppress("UNUSED_PARAMETER")
  fun loadRasterizedIcon(path: String, classLoader: ClassLoader, cacheKey: Int, flags: Int): Icon {
    // This stub only reads the SVG's size and paints nothing, unlike the platform's IconManager,
    // which draws the loaded image.
    val svg = classLoader.getResourceAsStream(path)?.use { String(it.readAllBytes()) } ?: return EmptyIcon(16)
    fun size(name: String) = Regex("""\b$name="(\d+)""").find(svg)?.groupValues?.get(1)?.toInt() ?: 16
    return EmptyIcon(size("width"), size("height"))
  }

  /** The icon with a small dot of [color] at its top right. */
  fun withIconBadge(icon: Icon, color: Color): Icon = object : Icon by icon {
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      icon.paintIcon(c, g, x, y)
      g.color = color
      g.fillOval(x + icon.iconWidth - 6, y, 6, 6)
    }
  }
}

/** Icons drawn over each other, each at its own offset or centred; a layer can be switched off. */
open class LayeredIcon(layerCount: Int) : Icon {
  private val icons = arrayOfNulls<Icon>(layerCount)
  private val xShifts = IntArray(layerCount)
  private val yShifts = IntArray(layerCount)
  private val centred = BooleanArray(layerCount)
  private val disabled = BooleanArray(layerCount)

  companion object {
    @JvmStatic
    fun layeredIcon(icons: Array<Icon>): LayeredIcon = LayeredIcon(icons.size).apply { icons.forEachIndexed { i, icon -> setIcon(icon, i) } }
  }

  fun setIcon(icon: Icon, layer: Int) = setIcon(icon, layer, 0, 0)

  /** The icon centred in the layered icon (the constraint is a SwingConstants position; all are centred here). */
  fun setIcon(icon: Icon, layer: Int, @Suppress("UNUSED_PARAMETER") constraint: Int) {
    setIcon(icon, layer, 0, 0)
    centred[layer] = true
  }

  fun setIcon(icon: Icon, layer: Int, hShift: Int, vShift: Int) {
    icons[layer] = icon
    xShifts[layer] = hShift
    yShifts[layer] = vShift
    centred[layer] = false
  }

  fun setLayerEnabled(layer: Int, enabled: Boolean) {
    disabled[layer] = !enabled
  }

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    icons.forEachIndexed { i, icon ->
      if (icon == null || disabled[i]) return@forEachIndexed
      if (centred[i]) icon.paintIcon(c, g, x + (iconWidth - icon.iconWidth) / 2, y + (iconHeight - icon.iconHeight) / 2)
      else icon.paintIcon(c, g, x + xShifts[i], y + yShifts[i])
    }
  }

  override fun getIconWidth() = icons.indices.maxOfOrNull { (icons[it]?.iconWidth ?: 0) + xShifts[it] } ?: 0
  override fun getIconHeight() = icons.indices.maxOfOrNull { (icons[it]?.iconHeight ?: 0) + yShifts[it] } ?: 0
}

/** A round placeholder icon with a letter, drawn in place of the platform's icon set. */
class PlaceholderIcon(private val letter: String, private val color: Color, private val size: Int = 16) : ScalableIcon {
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    val g2 = g.create() as Graphics2D
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g2.color = color
    g2.fillOval(x + 1, y + 1, size - 2, size - 2)
    g2.color = Color.WHITE
    g2.font = g2.font.deriveFont(size * 0.6f)
    val fm = g2.fontMetrics
    g2.drawString(letter, x + (size - fm.stringWidth(letter)) / 2, y + (size + fm.ascent - fm.descent) / 2)
    g2.dispose()
  }

  override fun getIconWidth() = size
  override fun getIconHeight() = size
  override fun scale(scaleFactor: Float): Icon = PlaceholderIcon(letter, color, (size * scaleFactor).toInt())
}
