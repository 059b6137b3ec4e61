/*
 * Abstract base for license footers that holds a description label and a non-opaque buy button
 * that opens the bundle's purchase link in the browser. Subclasses supply the panel that lays them
 * out.
 */
package com.intellij.cwm.plugin.common.toolbar.combobox

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.ide.BrowserUtil
import com.intellij.util.ui.JBUI
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel

abstract class CWMLicenseFooter {
  internal val description = JLabel().apply {
    border = JBUI.Borders.empty(1, 0)
  }
  internal val buyButton = JButton(CodeWithMeCommonBundle.message("license.buy"))
                             .also { it.addActionListener { BrowserUtil.browse(CodeWithMeCommonBundle.message("license.buy.link")) } }
                             .also { it.isOpaque = false }

  internal abstract val panel: JPanel
}
