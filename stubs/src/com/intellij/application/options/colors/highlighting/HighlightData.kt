// Stand-in for the IDE platform (stubs/): a highlighted range of a colour preview; adding it to the view flashes the range.
package com.intellij.application.options.colors.highlighting

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import javax.swing.Timer

class HighlightData(private val startOffset: Int, private val endOffset: Int, private val highlightKey: TextAttributesKey) {
  /** Adds a highlighter with the key over the range that goes away after a second (the view resolves the key in its scheme). */
  @Suppress("UNUSED_PARAMETER")
  fun addHighlToView(view: Editor, scheme: EditorColorsScheme, displayText: Map<TextAttributesKey, String>) {
    val highlighter = (view.markupModel as MarkupModelEx).addRangeHighlighterAndChangeAttributes(
      highlightKey, startOffset, endOffset, 6500, HighlighterTargetArea.EXACT_RANGE, false) {}
    Timer(1000) { highlighter.dispose() }.apply { isRepeats = false }.start()
  }
}
