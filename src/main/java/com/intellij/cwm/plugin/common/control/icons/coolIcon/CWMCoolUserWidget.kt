/*
 * A new-UI toolbar widget for one user circle or for the more-users counter. A mouse listener
 * added at construction handles clicks and hover. updateFromPresentation copies an action
 * presentation's text, description, secondary icon and circle state onto the widget and repaints
 * it. Painting centres the circle in a box 12 pixels larger, adds rings for the stroke state, then
 * draws the text and the badge over it.
 */
package com.intellij.cwm.plugin.common.control.icons.coolIcon

import com.intellij.cwm.plugin.common.control.CWMDrawingData
import com.intellij.cwm.plugin.common.toolbar.CWMUserCirclesGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionUtil
import java.awt.BasicStroke
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.SwingUtilities

/**
 * How a user's circle is outlined: not at all, while we follow the user, or in full sync.
 */
enum class CWMCoolUserWidgetStroke { None, Follow, FullSync }

/**
 * A new-UI toolbar circle: the text (a user's initial, or "+N" when [isUser] is false) on the component's background
 * colour, an outline for the stroke state and the presentation's secondary icon at the bottom right.
 */
class CWMCoolUserWidget(
  private var text: String,
  private val onLeftClick: (MouseEvent) -> Unit,
  private val onRightClick: (MouseEvent) -> Unit,
  private val isUser: Boolean = true,
) : JComponent() {
  private var stroke = CWMCoolUserWidgetStroke.None
  private var secondaryIcon: Icon? = null
  private var hovered = false

  init {
    isOpaque = false
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        // Buttons other than left and right, such as the middle one, are ignored.
        if (SwingUtilities.isLeftMouseButton(e)) onLeftClick(e) else if (SwingUtilities.isRightMouseButton(e)) onRightClick(e)
      }

      override fun mouseEntered(e: MouseEvent) = setHovered(true)
      override fun mouseExited(e: MouseEvent) = setHovered(false)
    })
  }

  private fun setHovered(value: Boolean) {
    hovered = value
    repaint()
  }

  fun updateFromPresentation(presentation: Presentation) {
    // A presentation without text keeps the previous text, while a missing description or icon
    // clears the tooltip or badge.
    text = presentation.text ?: text
    toolTipText = presentation.description
    secondaryIcon = presentation.getClientProperty(ActionUtil.SECONDARY_ICON)
    // The state is read under CWMUserCirclesGroup.circleStateKey, and an absent value removes the
    // outline.
    stroke = presentation.getClientProperty(CWMUserCirclesGroup.circleStateKey) ?: CWMCoolUserWidgetStroke.None
    repaint()
  }

  /**
   * The 6 pixels on each side leave room for rings drawn up to 5 pixels outside the circle.
   */
  override fun getPreferredSize() = Dimension(CWMDrawingData.CIRCLE_DIAMETER_TOOLBAR_NEW_UI + 12, CWMDrawingData.CIRCLE_DIAMETER_TOOLBAR_NEW_UI + 12)

  override fun paintComponent(g: Graphics) {
    val g2 = g.create() as Graphics2D
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    if (hovered) {
      g2.color = CWMDrawingData.avatarHover
      g2.fillRoundRect(0, 0, width, height, 8, 8)
    }
    val d = CWMDrawingData.CIRCLE_DIAMETER_TOOLBAR_NEW_UI
    val x = (width - d) / 2
    val y = (height - d) / 2
    // The counter (isUser false) gets no disc, and its text uses the counter colour instead of the
    // foreground.
    if (isUser) {
      g2.color = background
      g2.fillOval(x, y, d, d)
    }
    if (stroke != CWMCoolUserWidgetStroke.None) {
      g2.color = background
      g2.stroke = BasicStroke(2f)
      // Following draws one ring 3 pixels out, and full sync adds a second ring 5 pixels out. Both
      // rings are drawn in the circle's colour with a 2-pixel stroke.
      g2.drawOval(x - 3, y - 3, d + 6, d + 6)
      if (stroke == CWMCoolUserWidgetStroke.FullSync) g2.drawOval(x - 5, y - 5, d + 10, d + 10)
    }
    g2.font = CWMDrawingData.iconToolbarFont
    g2.color = if (isUser) foreground else CWMDrawingData.counterColor
    val metrics = g2.fontMetrics
    g2.drawString(text, x + (d - metrics.stringWidth(text)) / 2, y + (d + metrics.ascent - metrics.descent) / 2)
    // The badge is centred on the circle's lower-right corner, so half of it lies outside the
    // circle.
    secondaryIcon?.paintIcon(this, g2, x + d - secondaryIcon!!.iconWidth / 2, y + d - secondaryIcon!!.iconHeight / 2)
    g2.dispose()
  }
}
