// Stand-in for the IDE platform (stubs/): the selection colour of plugin list rows.
package com.intellij.ide.plugins.newui

import com.intellij.ui.JBColor
import java.awt.Color

object ListPluginComponent {
  @JvmField
  val SELECTION_COLOR: Color = JBColor.namedColor("Plugins.lightSelectionBackground", Color(0xEDF6FE))
}
