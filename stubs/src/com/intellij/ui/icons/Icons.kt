// Stand-in for the IDE platform (stubs/): an icon at a given size.
package com.intellij.ui.icons

import com.intellij.openapi.util.ScalableIcon
import javax.swing.Icon

fun loadIconCustomVersionOrScale(icon: ScalableIcon, size: Int): Icon =
  if (icon.iconWidth == size) icon else icon.scale(size.toFloat() / icon.iconWidth)
