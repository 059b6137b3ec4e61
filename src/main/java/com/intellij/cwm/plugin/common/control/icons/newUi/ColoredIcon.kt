package com.intellij.cwm.plugin.common.control.icons.newUi

import java.awt.Color
import javax.swing.Icon

/**
 * An icon painted in one colour that can be changed; a null colour paints in the icon's default.
 */
abstract class ColoredIcon(protected var iconColor: Color?) : Icon {
  /**
   * Only stores the colour; the owner repaints to show it.
   */
  fun setColor(color: Color?) {
    iconColor = color
  }
}
