/*
 * Variant of CWMLicenseFooter that places the inherited description and buy button in one row,
 * description on the left and button on the right, over an opaque warning-tooltip background with
 * no border.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.toolbar.combobox.CWMLicenseFooter
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.ui.JBUI

class CWMSessionFooter : CWMLicenseFooter() {
  override val panel: DialogPanel = panel {
    row {
      cell(description)
        .align(AlignX.LEFT)
        .customize(UnscaledGaps(top = 11, left = 20, bottom = 12))

      cell(buyButton)
        .align(AlignX.RIGHT)
        .customize(UnscaledGaps(top = 5, bottom = 6, right = 17))
    }
  }.apply {
    // With an empty border, only the cell gaps set the spacing; the panel must be opaque, or the
    // warning background is not painted.
    border = JBUI.Borders.empty()
    isOpaque = true
    background = JBUI.CurrentTheme.Editor.Tooltip.WARNING_BACKGROUND
  }
}
