// Stand-in for the IDE platform (stubs/): the editor: a plain Swing view of a document (monospaced, one row per line, in a scroll pane) that paints its highlighters.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.EditorSettings
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollingModel
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseEventArea
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.FoldingModelEx
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.event.MarkupModelListener
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter
import java.awt.geom.Point2D
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JScrollPane

/** Disposed with its editor. */
class CaretModelImpl : CaretModel, Disposable {
  override fun dispose() {}
}

open class RangeMarkerImpl(val startOffset: Int, val endOffset: Int) {
  var isValid: Boolean = true
    private set

  /** The stand-in's documents never change, so which side an empty marker sticks to never matters. */
  @Suppress("UNUSED_PARAMETER")
  fun setStickingToRight(value: Boolean) {}

  open fun dispose() {
    isValid = false
  }
}

/** Disposing the editor disposes its caret model and its highlighters. Mouse moves go to [EditorFactory.mouseMotionListeners]. */
class EditorImpl(override val document: Document, override val project: Project?) : EditorEx, Disposable {
  override var isDisposed: Boolean = false
    private set
  override val caretModel = CaretModelImpl().also { Disposer.register(this, it) }
  override val markupModel: MarkupModelEx = Markup()
  override val settings = EditorSettings()
  override val colorsScheme: EditorColorsScheme = EditorColorsManager.getInstance().getGlobalScheme()
  override val foldingModel = FoldingModelEx()
  override val contentComponent: JComponent = Content()
  override val scrollPane = JScrollPane(contentComponent)
  override val component: JComponent get() = scrollPane
  override val scrollingModel = object : ScrollingModel {
    override val visibleArea: Rectangle get() = contentComponent.visibleRect
  }
  /**
   * The font is fixed here at plain 13-point monospaced; the platform takes the editor font family
   * and size from the colour scheme.
   */
  private val font = Font(Font.MONOSPACED, Font.PLAIN, 13)
  private val metrics = contentComponent.getFontMetrics(font)
  private val charWidth = metrics.charWidth('m')
  override val lineHeight: Int = metrics.height

  /**
   * Every column is one 'm' wide and every line one row here, so folds, soft wraps and inlays
   * never shift a point as they do in the platform.
   */
  override fun visualPositionToPoint2D(position: VisualPosition): Point2D =
    Point2D.Double(position.column * charWidth.toDouble(), position.line * lineHeight.toDouble())

  override fun offsetToPoint2D(offset: Int): Point2D = visualPositionToPoint2D(position(offset))

  override fun xyToLogicalPosition(point: Point) =
    LogicalPosition(maxOf(point.y, 0) / lineHeight, maxOf(point.x + charWidth / 2, 0) / charWidth)

  override fun logicalPositionToOffset(position: LogicalPosition): Int {
    if (position.line >= document.lineCount) return document.textLength
    val start = document.getLineStartOffset(position.line)
    return start + minOf(position.column, document.getLineEndOffset(position.line) - start)
  }

  private fun position(offset: Int): VisualPosition {
    val line = document.getLineNumber(offset)
    return VisualPosition(line, offset - document.getLineStartOffset(line))
  }

  override fun dispose() {
    isDisposed = true
    markupModel.allHighlighters.forEach { it.dispose() }
  }

  private inner class Markup : MarkupModelEx {
    private val highlighters = CopyOnWriteArrayList<Highlighter>()
    private val listeners = CopyOnWriteArrayList<MarkupModelListener>()
    override val allHighlighters: List<RangeHighlighterEx> get() = highlighters.toList()

    override fun addRangeHighlighterAndChangeAttributes(
      textAttributesKey: TextAttributesKey?, startOffset: Int, endOffset: Int, layer: Int,
      targetArea: HighlighterTargetArea, isPersistent: Boolean, changeAttributes: (RangeHighlighterEx) -> Unit,
    ): RangeHighlighterEx {
      require(startOffset in 0..endOffset && endOffset <= document.textLength) { "Range $startOffset..$endOffset is outside the document" }
      check(!isDisposed) { "Editor is disposed" }
      return Highlighter(startOffset, endOffset, layer).also {
        it.textAttributesKey = textAttributesKey
        changeAttributes(it)
        highlighters += it
        contentComponent.repaint()
      }
    }

    override fun addMarkupModelListener(parentDisposable: Disposable, listener: MarkupModelListener) {
      listeners += listener
      Disposer.register(parentDisposable) { listeners -= listener }
    }

    inner class Highlighter(startOffset: Int, endOffset: Int, override val layer: Int) : RangeMarkerImpl(startOffset, endOffset), RangeHighlighterEx {
      override var textAttributesKey: TextAttributesKey? = null
        set(value) { field = value; contentComponent.repaint() }
      override var customRenderer: CustomHighlighterRenderer? = null
        set(value) { field = value; contentComponent.repaint() }

      override fun dispose() {
        if (!isValid) return
        listeners.forEach { it.beforeRemoved(this) }
        super.dispose()
        highlighters -= this
        contentComponent.repaint()
      }
    }
  }

  private inner class Content : JComponent() {
    init {
      isOpaque = true
      addMouseMotionListener(object : MouseMotionAdapter() {
        override fun mouseMoved(e: MouseEvent) {
          // Every move is reported in EDITING_AREA, since this editor has no gutter; the platform
          // also reports gutter areas.
          val event = EditorMouseEvent(this@EditorImpl, e, EditorMouseEventArea.EDITING_AREA, logicalPositionToOffset(xyToLogicalPosition(e.point)))
          EditorFactory.getInstance().mouseMotionListeners.forEach { it.mouseMoved(event) }
        }
      })
    }

    override fun getPreferredSize(): Dimension {
      val longest = (0 until document.lineCount).maxOf { document.getLineEndOffset(it) - document.getLineStartOffset(it) }
      return Dimension((longest + 2) * charWidth, document.lineCount * lineHeight)
    }

    /** Backgrounds, then the text, then effect boxes, then custom renderers; each pass in layer order. */
    override fun paintComponent(g: Graphics) {
      g as Graphics2D
      val clip = g.clipBounds ?: Rectangle(0, 0, width, height)
      g.color = Color.WHITE
      g.fill(clip)
      val painted = markupModel.allHighlighters.sortedBy { it.layer }.map { it to colorsScheme.getAttributes(it.textAttributesKey) }
      for ((highlighter, attributes) in painted) {
        attributes?.backgroundColor?.let { color -> g.color = color; rectangles(highlighter).forEach { g.fill(it) } }
      }
      val fonts = HashMap<Int, Font>()
      for (line in (clip.y / lineHeight).coerceAtLeast(0)..(clip.maxY.toInt() / lineHeight).coerceAtMost(document.lineCount - 1)) {
        val start = document.getLineStartOffset(line)
        for (offset in start until document.getLineEndOffset(line)) {
          val attributes = painted.lastOrNull { (h, a) -> a?.foregroundColor != null && offset >= h.startOffset && offset < h.endOffset }?.second
          g.color = attributes?.foregroundColor ?: Color.BLACK
          g.font = fonts.getOrPut(attributes?.fontType ?: Font.PLAIN) { font.deriveFont(attributes?.fontType ?: Font.PLAIN) }
          // Every character, a tab included, takes one cell here; the platform expands a tab to
          // the tab size.
          g.drawString(document.text[offset].toString(), (offset - start) * charWidth, line * lineHeight + metrics.ascent)
        }
      }
      for ((highlighter, attributes) in painted) {
        // An effect colour always draws a box here; the platform draws the effect type the
        // attributes name, such as an underline or a wave.
        attributes?.effectColor?.let { color -> g.color = color; rectangles(highlighter).forEach { g.drawRect(it.x, it.y, maxOf(it.width - 1, 1), it.height - 1) } }
      }
      for ((highlighter, _) in painted) {
        val renderer = highlighter.customRenderer ?: continue
        val graphics = g.create()
        try { renderer.paint(this@EditorImpl, highlighter, graphics) } finally { graphics.dispose() }
      }
    }

    /** One rectangle per line of the range; a range running past a line end covers its line break too. */
    private fun rectangles(highlighter: RangeHighlighterEx): List<Rectangle> {
      val start = position(highlighter.startOffset)
      val end = position(highlighter.endOffset)
      return (start.line..end.line).map { line ->
        val from = if (line == start.line) start.column else 0
        val to = if (line == end.line) end.column else document.getLineEndOffset(line) - document.getLineStartOffset(line) + 1
        Rectangle(from * charWidth, line * lineHeight, (to - from) * charWidth, lineHeight)
      }
    }
  }
}
