// Stand-in for the IDE platform (stubs/): the editor's API: a document view with positions, carets' settings and markup.
package com.intellij.openapi.editor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import java.awt.Point
import java.awt.Rectangle
import java.awt.geom.Point2D
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent

interface Editor {
  val project: Project?
  val document: Document
  val isDisposed: Boolean
  val caretModel: CaretModel
  val markupModel: MarkupModel
  val settings: EditorSettings
  val scrollingModel: ScrollingModel
  val colorsScheme: EditorColorsScheme
  val lineHeight: Int
  /** The editor as a whole (its scroll pane). */
  val component: JComponent
  /** The component the text is painted on; editor coordinates are relative to it. */
  val contentComponent: JComponent
  fun visualPositionToPoint2D(position: VisualPosition): Point2D
  fun offsetToPoint2D(offset: Int): Point2D
  fun xyToLogicalPosition(point: Point): LogicalPosition
  fun logicalPositionToOffset(position: LogicalPosition): Int
}

/** Read-only text split into lines ("\r\n" and "\r" become "\n", as the platform's documents do). */
class Document(text: CharSequence) {
  val text: String = text.toString().replace("\r\n", "\n").replace('\r', '\n')
  private val lineStarts: IntArray =
    (listOf(0) + this.text.indices.filter { this.text[it] == '\n' }.map { it + 1 }).toIntArray()
  val textLength: Int get() = text.length
  val lineCount: Int get() = lineStarts.size

  fun getLineNumber(offset: Int): Int = java.util.Arrays.binarySearch(lineStarts, offset).let { if (it >= 0) it else -it - 2 }.coerceAtLeast(0)
  fun getLineStartOffset(line: Int): Int = lineStarts[line]
  fun getLineEndOffset(line: Int): Int = if (line + 1 < lineStarts.size) lineStarts[line + 1] - 1 else text.length
}

data class LogicalPosition(val line: Int, val column: Int)

data class VisualPosition(val line: Int, val column: Int, val leansRight: Boolean = false) {
  fun leanRight(value: Boolean): VisualPosition = if (value == leansRight) this else copy(leansRight = value)
}

/** Carets of the default weight are as wide as the editor's caret width setting. */
class CaretVisualAttributes private constructor() {
  fun getWidth(defaultWidth: Int): Int = defaultWidth

  companion object {
    private val DEFAULT = CaretVisualAttributes()
    fun getDefault(): CaretVisualAttributes = DEFAULT
  }
}

interface CaretModel

class EditorSettings {
  var lineCursorWidth: Int = 2
}

interface ScrollingModel {
  val visibleArea: Rectangle
}

interface FoldRegion

/** Editors are created directly (impl.EditorImpl); this holds the editor mouse motion listeners (filled from plugin.xml). */
@Service
class EditorFactory {
  val mouseMotionListeners: MutableList<EditorMouseMotionListener> = CopyOnWriteArrayList()

  companion object {
    fun getInstance(): EditorFactory = ApplicationManager.getApplication().service()
  }
}
