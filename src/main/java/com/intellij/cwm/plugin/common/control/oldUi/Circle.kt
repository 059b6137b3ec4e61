/*
 * Draws one user avatar as a JLabel whose icon is a stack of layers: an optional hover halo, a
 * colored ring with a single letter on it, and an optional badge for the FOLLOWED or FULL_SYNC
 * state. Setting hovered or state rebuilds the layer stack, while color and name updates change
 * the shared icon objects in place and only redraw. Subclasses set hovered from their own mouse
 * handling.
 */
package com.intellij.cwm.plugin.common.control.oldUi

import com.intellij.cwm.plugin.common.control.CWMDrawingData
import com.intellij.cwm.plugin.common.control.icons.CircleFactories
import com.intellij.cwm.plugin.common.control.icons.CircleIcon
import com.intellij.cwm.plugin.common.control.icons.FollowedIcon
import com.intellij.cwm.plugin.common.control.icons.FullSyncIcon
import com.intellij.cwm.plugin.common.control.icons.TextIcon
import com.intellij.cwm.plugin.common.control.icons.newUi.ColoredIcon
import com.intellij.ide.ui.customization.CustomizationUtil
import com.intellij.ui.ClientProperty
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.LayeredIcon
import java.awt.Color
import javax.swing.Icon
import javax.swing.JLabel

open class Circle {
  enum class CircleState {
    NORMAL,
    FOLLOWED,
    FULL_SYNC,
  }

  /**
   * The ring is 20 px in the new UI and 16 px in the old one.
   */
  private val diameter = if (ExperimentalUI.isNewUI()) 20 else 16

  private val circleIcon = CircleIcon(color = null, diameter = diameter, arcThickness = 2)
  private val fullSyncIcon: ColoredIcon = if (ExperimentalUI.isNewUI()) FullSyncIcon.createNewUi() else FullSyncIcon.create()
  private val followedIcon: ColoredIcon = if (ExperimentalUI.isNewUI()) FollowedIcon.createNewUi() else FollowedIcon.create()

  private val hoverIcon = CircleFactories.createHoverIcon()

  /**
   * The letter's box is taken from the hover icon through function references, so it is centred in
   * the same area the halo covers.
   */
  private val symbolIcon = TextIcon(hoverIcon::getIconWidth,
                                    hoverIcon::getIconHeight,
                                    "K",
                                    CWMDrawingData.avatarForeground,
                                    CWMDrawingData::iconToolbarFont)

  /**
   * The ring sits on layer 0 and the letter is drawn over it.
   */
  private val compositeIcon = LayeredIcon(2).apply {
    setIcon(circleIcon, 0, 0)
    setIcon(symbolIcon, 1, 0)
  }

  protected var hovered: Boolean = false
    set(value) {
      // Assigning the current value again skips the rebuild.
      if (field == value) return
      field = value

      updateIcon()
    }

  var state: CircleState = CircleState.NORMAL
    set(value) {
      if (field == value) return
      field = value

      updateIcon()
    }

  val view = object : JLabel() {
    init {
      // Turns off the toolbar customization popup on this label.
      ClientProperty.put(this, CustomizationUtil.DISABLE_CUSTOMIZE_POPUP_KEY, true)
      icon = compositeIcon
    }
  }

  private fun updateIcon() {
    val stateIcon = when (state) {
      CircleState.FOLLOWED -> followedIcon
      CircleState.FULL_SYNC -> fullSyncIcon
      CircleState.NORMAL -> null
    }
    // Layers go from bottom to top: halo, ring with letter, badge. Example: hovered and FOLLOWED
    // gives three layers; not hovered and NORMAL gives one.
    val iconArray: MutableList<Icon> = mutableListOf<Icon>().apply {
      if (hovered) {
        add(hoverIcon)
      }
      add(compositeIcon)
      if (stateIcon != null) {
        add(stateIcon)
      }
    }
    view.icon = LayeredIcon(iconArray.size).apply {
      iconArray.forEachIndexed { i, icon ->
        setIcon(icon, i, 0)
      }
    }
    redraw()
  }

  fun updateCircleColor(color: Color) {
    // Both badges take the color even while hidden, so a later state change already shows the
    // right color.
    circleIcon.setColor(color)
    fullSyncIcon.setColor(color)
    followedIcon.setColor(color)
    redraw()
  }

  fun updateName(name: String, color: Color) {
    // Only the first character is shown, upper-cased: "bob" becomes "B"; an empty name clears the
    // letter.
    symbolIcon.setText(if (name.isNotEmpty()) name[0].uppercaseChar().toString() else "")
    symbolIcon.setColor(color)
    redraw()
  }

  private fun redraw() {
    view.revalidate()
    view.repaint()
  }
}
