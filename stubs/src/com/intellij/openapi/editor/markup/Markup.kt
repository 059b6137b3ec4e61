// Stand-in for the IDE platform (stubs/): markup: text attributes and what highlighters paint.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import java.awt.Color
import java.awt.Font
import java.awt.Graphics

/** Colours and font style of a text range; an effect colour draws a box around it. */
class TextAttributes(
  val foregroundColor: Color? = null,
  val backgroundColor: Color? = null,
  val effectColor: Color? = null,
  val fontType: Int = Font.PLAIN,
)

enum class HighlighterTargetArea { EXACT_RANGE }

fun interface CustomHighlighterRenderer {
  fun paint(editor: Editor, highlighter: RangeHighlighterEx, g: Graphics)
}

interface MarkupModel
