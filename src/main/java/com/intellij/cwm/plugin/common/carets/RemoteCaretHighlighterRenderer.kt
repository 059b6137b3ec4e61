/*
 * Paints a guest's caret as a highlighter's custom renderer. The caret rectangle is computed from
 * the highlighter's start offset and the UI scale, and the pin rectangle is derived from it. Both
 * are filled with the user's marker background from the global colour scheme.
 */
package com.intellij.cwm.plugin.common.carets

import com.intellij.cwm.plugin.common.control.CodeWithMeColors
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer
import com.intellij.ui.scale.JBUIScale
import com.jetbrains.codeWithMe.model.RemoteCaretData
import java.awt.Graphics
import java.awt.Graphics2D

/** Paints a visible remote caret, at its highlighter's start, and its pin in the user's marker colour. */
class RemoteCaretHighlighterRenderer(val remoteCaret: RemoteCaretData) : CustomHighlighterRenderer {
  override fun paint(editor: Editor, highlighter: RangeHighlighterEx, g: Graphics) {
    // A hidden caret paints nothing, and RemoteCaretHighlighterService checks the same visible
    // flag when it searches.
    if (!remoteCaret.visible) return
    // The highlighter is wrapped in a RemoteCaret for the rendering util, and JBUIScale.scale(1f)
    // passes the current UI scale factor.
    val caretRectangle = RemoteCaretRenderingUtil.calculateCaretRectangle(RemoteCaret(editor, highlighter, remoteCaret), JBUIScale.scale(1f).toDouble())
    g as Graphics2D
    g.color = CodeWithMeColors.getBackground(remoteCaret.userInfo)
    g.fill(caretRectangle)
    g.fill(RemoteCaretRenderingUtil.calculatePinRectangle(caretRectangle))
  }
}
