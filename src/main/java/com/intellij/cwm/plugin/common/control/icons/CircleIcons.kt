/*
 * Paints user avatars and counters. CircleIcon fills a coloured disc and TextIcon centres text in
 * a box. CircleFactories stacks the two in a LayeredIcon, with the disc below and the user's
 * uppercased initial above. BadgeIcon draws one dot or two in the lower-right corner to mark
 * following or full sync, and FollowedIcon and FullSyncIcon create it at the old or new toolbar
 * size. Each paint works on a copy of the Graphics with antialiasing on and disposes it
 * afterwards.
 */
package com.intellij.cwm.plugin.common.control.icons

import com.intellij.cwm.plugin.common.control.CWMDrawingData
import com.intellij.cwm.plugin.common.control.backgroundColor
import com.intellij.cwm.plugin.common.control.createMoreUsersIconText
import com.intellij.cwm.plugin.common.control.foregroundColor
import com.intellij.cwm.plugin.common.control.icons.newUi.ColoredIcon
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.LayeredIcon
import com.jetbrains.codeWithMe.model.RdUserModel
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Component
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.Icon

/**
 * create() returns a new Graphics, so the hint set here stays off the caller's graphics; each
 * caller must dispose the copy.
 */
private fun Graphics.antialiased(): Graphics2D =
  (create() as Graphics2D).apply { setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON) }

/**
 * A filled circle with a darker ring of [arcThickness]; nothing is painted while the colour is null.
 */
class CircleIcon(color: Color? = null, private val diameter: Int, private val arcThickness: Int) : ColoredIcon(color) {
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    val fill = iconColor ?: return
    val g2 = g.antialiased()
    g2.color = fill
    g2.fillOval(x, y, diameter, diameter)
    if (arcThickness > 0) {
      g2.color = fill.darker()
      g2.stroke = BasicStroke(arcThickness.toFloat())
      // A stroke is centred on its path, so the ring is inset by half its thickness and shrunk by
      // the whole thickness. For example, diameter 20 and thickness 2 give an oval at x+1 of size
      // 18, whose outer edge meets the disc's edge.
      g2.drawOval(x + arcThickness / 2, y + arcThickness / 2, diameter - arcThickness, diameter - arcThickness)
    }
    g2.dispose()
  }

  override fun getIconWidth() = diameter
  override fun getIconHeight() = diameter
}

/**
 * Text centred in a box whose size and font are read on each paint; a null colour uses the label colour.
 */
class TextIcon(
  private val width: () -> Int,
  private val height: () -> Int,
  internal var text: String,
  foreground: Color?,
  private val font: () -> Font,
) : ColoredIcon(foreground) {
  fun setText(text: String) {
    this.text = text
  }

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    val g2 = g.antialiased()
    g2.font = font()
    g2.color = iconColor ?: CWMDrawingData.counterColor
    val metrics = g2.fontMetrics
    // The text is centred horizontally by its measured width. The baseline sits at (height +
    // ascent - descent) / 2, which centres the glyphs vertically: height 14, ascent 11 and descent
    // 3 put the baseline 11 pixels down.
    g2.drawString(text, x + (iconWidth - metrics.stringWidth(text)) / 2, y + (iconHeight + metrics.ascent - metrics.descent) / 2)
    g2.dispose()
  }

  override fun getIconWidth() = width()
  override fun getIconHeight() = height()
}

/**
 * A state badge at the bottom right of a circle: one dot for following, two for full sync.
 */
private class BadgeIcon(private val size: Int, private val dots: Int) : ColoredIcon(null) {
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    val g2 = g.antialiased()
    val dot = size / 3
    // Each dot is a third of the icon, and dot i moves left by i * dot * 2 / 3, so two dots
    // overlap. For size 18 the dot is 6, the first dot starts at x+12 and the second at x+8.
    repeat(dots) { i ->
      val left = x + size - dot - i * dot * 2 / 3
      g2.color = Color.WHITE
      // A white disc one pixel larger on every side is drawn under each dot, outlining it against
      // the circle and against the dot it overlaps.
      g2.fillOval(left - 1, y + size - dot - 1, dot + 2, dot + 2)
      g2.color = iconColor ?: CWMDrawingData.counterColor
      g2.fillOval(left, y + size - dot, dot, dot)
    }
    g2.dispose()
  }

  override fun getIconWidth() = size
  override fun getIconHeight() = size
}

object FollowedIcon {
  fun create(): ColoredIcon = BadgeIcon(CWMDrawingData.CIRCLE_DIAMETER, 1)
  fun createNewUi(): ColoredIcon = BadgeIcon(CWMDrawingData.CIRCLE_DIAMETER_TOOLBAR_NEW_UI, 1)
}

object FullSyncIcon {
  fun create(): ColoredIcon = BadgeIcon(CWMDrawingData.CIRCLE_DIAMETER, 2)
  fun createNewUi(): ColoredIcon = BadgeIcon(CWMDrawingData.CIRCLE_DIAMETER_TOOLBAR_NEW_UI, 2)
}

object CircleFactories {
  /** Size of the users' icons on tabs. */
  fun ICON_SIZE(): Float = 14f

  /** The backdrop drawn behind a hovered circle. */
  fun createHoverIcon(): Icon = CircleIcon(CWMDrawingData.avatarHover, if (ExperimentalUI.isNewUI()) 35 else 20, 0)

  /**
   * Tab icons use the fixed 14 from ICON_SIZE, truncated to an Int.
   */
  fun createUsersTabIcon(user: RdUserModel): Icon = userIcon(user, ICON_SIZE().toInt(), CWMDrawingData.tabIconFont)

  fun createUsersIcon(user: RdUserModel): Icon = userIcon(user, CWMDrawingData.CIRCLE_DIAMETER, CWMDrawingData.iconFont)

  fun createMoreUsersIcon(moreUsers: Int): Icon {
    val size = ICON_SIZE().toInt()
    // The counter is given no colour, so TextIcon paints it in the counter colour.
    return TextIcon({ size }, { size }, createMoreUsersIconText(moreUsers), null, { CWMDrawingData.tabIconFont })
  }

  private fun userIcon(user: RdUserModel, size: Int, font: Font): Icon = LayeredIcon(2).apply {
    setIcon(CircleIcon(user.backgroundColor, size, 0), 0)
    // take(1) on an empty name yields an empty string, so the disc is then drawn without a letter.
    setIcon(TextIcon({ size }, { size }, user.name.take(1).uppercase(), user.foregroundColor, { font }), 1)
  }
}
