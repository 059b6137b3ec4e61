// Stand-in for the IDE platform (stubs/): hears of highlighters leaving a markup model.
package com.intellij.openapi.editor.impl.event

import com.intellij.openapi.editor.ex.RangeHighlighterEx

fun interface MarkupModelListener {
  fun beforeRemoved(highlighter: RangeHighlighterEx)
}
