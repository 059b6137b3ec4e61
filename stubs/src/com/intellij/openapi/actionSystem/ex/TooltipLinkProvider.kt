// Stand-in for the IDE platform (stubs/): an action whose tooltip carries a link.
package com.intellij.openapi.actionSystem.ex

import javax.swing.JComponent

interface TooltipLinkProvider {
  class TooltipLink(val tooltip: String, val action: Runnable)

  fun getTooltipLink(owner: JComponent?): TooltipLink?
}
