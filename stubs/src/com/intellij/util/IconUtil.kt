// Stand-in for the IDE platform (stubs/): icon helpers.
package com.intellij.util

import com.intellij.ui.EmptyIcon
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

object IconUtil {
  fun getEmptyIcon(@Suppress("UNUSED_PARAMETER") showSize: Boolean): Icon = EmptyIcon(16)

  /** The icon's area filled with [color]. */
  fun colorize(icon: Icon, color: Color): Icon = object : Icon by icon {
    // Fills the whole icon bounds, unlike the platform's colorize, which tints only the icon's
    // painted pixels.
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      g.color = color
      g.fillRoundRect(x, y, icon.iconWidth, icon.iconHeight, 4, 4)
    }
  }
}
