/*
 * Collects the sizes, limits, theme colors and fonts used to draw Code With Me avatars and
 * controls, plus factory methods for transparent labels. Colors declared as getters look up a
 * named theme key with a light/dark fallback on every read, so they follow theme changes. The
 * stop, popup and followedBy colors are instead fixed when the object is created. Both public
 * label factories go through one private helper that sets font, foreground and transparency before
 * the text or icon is assigned.
 */
package com.intellij.cwm.plugin.common.control

import com.intellij.ui.ExperimentalUI
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.Color
import java.awt.Font
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.UIManager

object CWMDrawingData {
  const val MAX_CIRCLES_COUNT: Int = 3
  const val MAX_BEFORE_COUNTER: Int = 9
  const val MAX_TOOLTIP_COUNT: Int = 15
  const val CIRCLE_DIAMETER_TOOLBAR_NEW_UI: Int = 20 // New UI has a bigger icon
  const val CIRCLE_DIAMETER: Int = 16
  private const val CIRCLE_HOVER_DIAMETER = 20
  private const val CIRCLE_HOVER_DIAMETER_NEW_UI = 35 // New UI has bigger circles
  const val STATE_HOVER_THICKNESS: Int = 2
  const val STATE_HOVER_HEIGHT: Int = 24

  // access is enabled
  val dropdownBorderAccessEnabled: JBColor
    get() = JBColor.namedColor(
      "CodeWithMe.AccessEnabled.dropdownBorder", pillAccessEnabled
    )

  // access is enabled
  val accessDotAccessEnabled: JBColor
    get() = JBColor.namedColor(
      "CodeWithMe.AccessEnabled.accessDot", JBColor(0x59a869, 0x499c54)
    )

  // access is disabled
  val accessDotAccessDisabled: JBColor
    get() = JBColor.namedColor(
      "CodeWithMe.AccessDisabled.accessDot", JBColor(0xdb5860, 0xc75450)
    )


  /**
   * Because this is a getter evaluated on each read, its use as the fallback for
   * dropdownBorderAccessEnabled does not depend on declaration order.
   */
  private val pillAccessEnabled: JBColor
    get() = JBColor.namedColor(
      "CodeWithMe.AccessEnabled.pillBackground", JBColor(0xe4e4e4, 0x333538)
    )

  // in the new UI, follows MainToolbar.Dropdown.hoverBackground
  val avatarHover: Color
    get() = if (ExperimentalUI.isNewUI()) {
      JBColor.namedColor(
        "MainToolbar.Dropdown.hoverBackground", JBColor.background()
      )
    }
    else {
      JBUI.CurrentTheme.ActionButton.hoverBackground()
    }

  // Avatar label foreground
  val avatarForeground: JBColor
    get() = JBColor.namedColor(
      "CodeWithMe.Avatar.foreground", JBColor(
        Color(0x1d1d1d), Color(0x1d1d1d)
      )
    )
  val iconFont: JBFont
    get() = JBUI.Fonts.toolbarSmallComboBoxFont()
  val counterColor: Color
    get() = UIManager.getColor("Label.foreground")

  val toolTipForeground: Color
    get() = JBUI.CurrentTheme.Tooltip.shortcutForeground()

  val stopForeground: JBColor = JBColor(Color(0x2946CC), Color(0x8ABBFF))

  val stopBackground: JBColor = JBColor(Color(0xffffff), Color(0x3C3F41))

  val popupStateBackground: JBColor = JBColor(Color(0xE8E8E8), Color(0xE8E8E8))

  val followedByColors: ArrayList<Color> = arrayListOf(
    JBColor(Color(0xA7A7AA), Color(0x686767)),
    JBColor(Color(0xFFFFFF), Color(0xAFB1B3))
  )

  /**
   * In the new UI the plain label font is made one step larger; otherwise the small toolbar combo
   * box font is reused.
   */
  val iconToolbarFont: JBFont
    get() = if (ExperimentalUI.isNewUI()) JBFont.label().biggerOn(1f) else iconFont

  /**
   * The size is one below the MINI font size, so if MINI were 10 the resulting font would be 9.
   */
  val tabIconFont: JBFont
    get() = JBFont.label().deriveFont(
      UIUtil.getFontSize(UIUtil.FontSize.MINI) - 1
    )

  /**
   * The text and icon overloads differ only in their second parameter and share the private
   * helper, so both get identical styling.
   */
  fun createLabel(font: Font, name: String): JLabel {
    val label = createLabel(font)
    label.text = name
    return label
  }

  fun createLabel(font: Font, icon: Icon): JLabel {
    val label = createLabel(font)
    label.icon = icon
    return label
  }

  private fun createLabel(font: Font): JLabel {
    // An anonymous subclass applies the styling in its init block. Being non-opaque, the label
    // lets its parent's background show through.
    return object : JLabel() {
      init {
        setFont(font)
        setForeground(JBColor(0x333333, 0xeeeeee))
        isOpaque = false
      }
    }
  }
}
