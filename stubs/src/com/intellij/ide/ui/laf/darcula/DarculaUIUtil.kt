// Stand-in for the IDE platform (stubs/): look-and-feel sizes.
package com.intellij.ide.ui.laf.darcula

import com.intellij.util.ui.JBUI

object DarculaUIUtil {
  /** A size scaled on read. */
  class ScaledValue(private val unscaled: Int) {
    val float: Float get() = JBUI.scale(unscaled).toFloat()
  }

  @JvmField val BUTTON_ARC = ScaledValue(6)
}
