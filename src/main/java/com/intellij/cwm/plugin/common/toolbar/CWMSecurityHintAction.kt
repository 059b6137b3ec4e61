/*
 * Action that, when triggered from a UI component, shows a small popup just below that component,
 * explaining the connection. The popup has a bold centered title, a wrapped content text in the
 * label info color, and a link that opens the bundle's learn-more URL in the browser. All text and
 * the URL come from CodeWithMeCommonBundle. The spacing of each row is set with unscaled gaps.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.plus
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.UIUtil
import java.awt.Point
import javax.swing.Icon
import javax.swing.SwingConstants

class CWMSecurityHintAction(icon: Icon) : AnAction(icon) {

  override fun actionPerformed(e: AnActionEvent) {
    // Without an input event or a source component there is nothing to anchor the popup to, so
    // nothing is shown.
    val component = e.inputEvent?.component ?: return

    // The popup is anchored at (0, component height) relative to the component, which is its
    // lower-left corner, so it opens directly below it.
    return PopupFactoryImpl.getInstance()
      .createComponentPopupBuilder(
        panel {
          row {
            label(CodeWithMeCommonBundle.message("connection.tooltip.title"))
              .bold()
              .align(Align.CENTER)
              .customize(UnscaledGaps(top = 12, bottom = 8))
          }
          row {
            // The content is wrapped at 33 characters per line, and the 20 px side gaps match the
            // link row's left gap.
            text(CodeWithMeCommonBundle.message("connection.tooltip.content"), 33)
              .applyToComponent {
                foreground = UIUtil.getLabelInfoForeground()
              }
              .customize(UnscaledGaps(4, 20, 6, 20))
          }
          row {
            // The link label's click handler ignores its arguments and only opens the learn-more
            // URL.
            cell(LinkLabel<Unit>(CodeWithMeCommonBundle.message("connection.tooltip.learn.more"), AllIcons.Ide.External_link_arrow) { _, _ ->
              BrowserUtil.browse(CodeWithMeCommonBundle.message("connection.tooltip.learn.more.link"))
            }.apply {
              // Puts the text to the left of the external-link arrow icon.
              horizontalTextPosition = SwingConstants.LEFT
            })
              .align(AlignX.LEFT + AlignY.CENTER)
              .customize(UnscaledGaps(left = 20, bottom = 14))
          }
        }, null)
      .createPopup()
      .show(RelativePoint(component, Point(0, component.size.height)))
  }
}
