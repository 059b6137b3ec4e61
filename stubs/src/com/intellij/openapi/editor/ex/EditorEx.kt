// Stand-in for the IDE platform (stubs/): the extended editor, markup model and range highlighter API.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.impl.event.MarkupModelListener
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.MarkupModel
import java.awt.Point
import javax.swing.JScrollPane

interface EditorEx : Editor {
  val scrollPane: JScrollPane
  val foldingModel: FoldingModelEx
}

/** The stand-in editor folds nothing. */
class FoldingModelEx {
  @Suppress("UNUSED_PARAMETER")
  fun getFoldingPlaceholderAt(point: Point): FoldRegion? = null
}

interface MarkupModelEx : MarkupModel {
  /** The valid highlighters, in the order they were added. */
  val allHighlighters: List<RangeHighlighterEx>

  /** Adds a highlighter and lets [changeAttributes] set it up before it is shown. */
  fun addRangeHighlighterAndChangeAttributes(
    textAttributesKey: TextAttributesKey?, startOffset: Int, endOffset: Int, layer: Int,
    targetArea: HighlighterTargetArea, isPersistent: Boolean, changeAttributes: (RangeHighlighterEx) -> Unit,
  ): RangeHighlighterEx

  /** [listener] hears of highlighters going away until [parentDisposable] is disposed. */
  fun addMarkupModelListener(parentDisposable: Disposable, listener: MarkupModelListener)
}

/** A highlighted range; disposing it removes it from its markup model. */
interface RangeHighlighterEx {
  val startOffset: Int
  val endOffset: Int
  val layer: Int
  val isValid: Boolean
  var textAttributesKey: TextAttributesKey?
  var customRenderer: CustomHighlighterRenderer?
  fun dispose()
}
