// Stand-in for the IDE platform (stubs/): gaps around a UI DSL cell, in unscaled pixels.
package com.intellij.ui.dsl.gridLayout

class UnscaledGaps(val top: Int = 0, val left: Int = 0, val bottom: Int = 0, val right: Int = 0) {
  constructor(size: Int) : this(size, size, size, size)

  companion object {
    @JvmField val EMPTY = UnscaledGaps(0)
  }
}
