// Stand-in for the IDE platform (stubs/): UI scaling; the stand-in runs at scale 1.
package com.intellij.ui.scale

object JBUIScale {
  /**
   * Returns the value unscaled; the platform multiplies it by the UI scale factor.
   */
  @JvmStatic
  fun scale(value: Int): Int = value

  @JvmStatic
  fun scale(value: Float): Float = value
}
