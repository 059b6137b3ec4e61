// Stand-in for the IDE platform (stubs/): an icon that can be drawn at another scale.
package com.intellij.openapi.util

import javax.swing.Icon

interface ScalableIcon : Icon {
  fun scale(scaleFactor: Float): Icon
}
