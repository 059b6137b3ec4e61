// Stand-in for the IDE platform (stubs/): an action whose tooltip carries a link.
package com.intellij.openapi.actionSystem.ex;

import javax.swing.JComponent;

public interface TooltipLinkProvider {
  final class TooltipLink {
    public final String tooltip;
    public final Runnable action;

    public TooltipLink(String tooltip, Runnable action) {
      this.tooltip = tooltip;
      this.action = action;
    }
  }

  TooltipLink getTooltipLink(JComponent owner);
}
