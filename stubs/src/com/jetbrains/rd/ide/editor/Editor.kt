// Stand-in for the IDE platform (stubs/): document offset (plus virtual columns past the line end) to visual position.
package com.jetbrains.rd.ide.editor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.VisualPosition

/** The stand-in editor neither folds nor wraps, so visual positions are logical ones. */
fun docOffsetAndVirtualToVisualPosition(editor: Editor, offset: Int, virtualDelta: Int, leansForward: Boolean): VisualPosition {
  val document = editor.document
  val clamped = offset.coerceIn(0, document.textLength)
  val line = document.getLineNumber(clamped)
  return VisualPosition(line, clamped - document.getLineStartOffset(line) + virtualDelta, leansForward)
}
