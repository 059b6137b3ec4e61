/*
 * A centred label showing the remote user's name padded with spaces, coloured and styled from that
 * user's marker attributes.
 */
package com.intellij.cwm.plugin.common.carets

import com.intellij.cwm.plugin.common.control.CodeWithMeColors
import com.intellij.util.ui.StartupUiUtil
import java.awt.Graphics
import javax.swing.JLabel

internal class UsernameComponent(caret: RemoteCaret) : JLabel(caret.userName, CENTER) {
  init {
    text = " ${caret.userName} "

    val user = caret.data.userInfo
    val attributes = CodeWithMeColors.getMarkerAttributes(user)
    background = attributes.backgroundColor
    if (attributes.foregroundColor != null) {
      foreground = attributes.foregroundColor
    }
    font = StartupUiUtil.labelFont.deriveFont(attributes.fontType)
  }

  /**
   * JLabel is not opaque by default, so the background is filled by hand before the text is
   * painted.
   */
  override fun paintComponent(g: Graphics) {
    g.color = background
    g.fillRect(0, 0, width, height)
    super.paintComponent(g)
  }
}
