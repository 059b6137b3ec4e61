/*
 * Darcula button look that switches between hovered and normal theme colors for the background and
 * the text, based on a shared flag. Each color is looked up by a named theme key, with a built-in
 * light/dark fallback.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.ui.JBColor
import java.awt.Color
import javax.swing.AbstractButton
import kotlin.jvm.internal.Ref

/**
 * hovered is read on every color lookup and never written here, so its holder must set element and
 * repaint for a change to show.
 */
class CWMRedButtonUI(private val hovered: Ref.BooleanRef) : DarculaButtonUI() {

  override fun getButtonColorStart(): Color {
    return if (hovered.element) JBColor.namedColor(
      "CodeWithMe.Buttons.RedButton.Hovered.Background",
      JBColor(0xdb3b4b, 0xdb5c5c)
    )
    else JBColor.namedColor("CodeWithMe.Buttons.RedButton.Background", JBColor(0xffffff, 0x4e5157))
  }

  override fun getButtonTextColor(button: AbstractButton): Color {
    return if (hovered.element) JBColor.namedColor(
      "CodeWithMe.Buttons.RedButton.Hovered.Foreground",
      JBColor(0xffffff, 0xffffff)
    )
    else JBColor.namedColor("CodeWithMe.Buttons.RedButton.Foreground", JBColor(0xdb3b4b, 0xdb5c5c))
  }

  /**
   * The start and end colors are the same, so the gradient paints as a flat fill.
   */
  override fun getButtonColorEnd(): Color {
    return buttonColorStart
  }
}
