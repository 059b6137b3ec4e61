/*
 * A state pane only needs to expose a view. createPane gives each new panel the same shared
 * MigLayout instance.
 */
package com.intellij.cwm.plugin.common.control.following

import javax.swing.JComponent
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

interface StatePane {
  val view: JComponent

  companion object {
    /**
     * hidemode 3 makes hidden components take no space.
     */
    val layout = MigLayout("novisualpadding, hidemode 3, ins 2 6 2 5, gap 0")

    fun createPane() = JPanel(layout)
  }
}
