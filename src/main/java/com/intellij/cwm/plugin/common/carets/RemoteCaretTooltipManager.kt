/*
 * Shows a remote caret's user-name tooltip when the mouse rests near that caret. The mouse
 * listener narrows a motion event to a document offset and asks RemoteCaretHighlighterService for
 * a remote caret there. It passes the caret to this application service, which queues the display.
 * The queued task recomputes the pin rectangle and shows the tooltip at the pin's bottom-left
 * through TooltipController.
 */
package com.intellij.cwm.plugin.common.carets

import com.intellij.codeInsight.hint.TooltipController
import com.intellij.codeInsight.hint.TooltipGroup
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseEventArea
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.ui.HintHint
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import java.awt.Point

@Service
class RemoteCaretTooltipManager {
  /**
   * Requests are merged over 100 ms, and each Update is keyed by its caret, so repeated mouse
   * moves over one caret collapse into a single display.
   */
  private val mergingUpdateQueue = MergingUpdateQueue("RemoteCaretTooltipProvider", 100, true, null)
  private val REMOTE_CARET_GROUP: TooltipGroup = TooltipGroup("Remote carets tooltips", 10)

  companion object {
    const val REMOTE_CARET_TOOLTIP_TIMEOUT = 2000

    fun getInstance(): RemoteCaretTooltipManager = service()
  }

  fun showUserTooltip(editor: Editor, caret: RemoteCaret, timeout: Int = 0) {
    mergingUpdateQueue.queue(Update.create(caret) {
      doShowUserTooltip(editor, caret, timeout)
    })
  }

  /**
   * Validity is checked again because the caret may have gone while the update waited in the
   * queue. scale is the pixel size of one unscaled unit.
   */
  private fun doShowUserTooltip(editor: Editor, caret: RemoteCaret, timeout: Int = 0) {
    if (!caret.isValid) return
    val scale = JBUIScale.scale(1f).toDouble()
    val pinRectangle = RemoteCaretRenderingUtil.calculatePinRectangle(caret, scale)
    val editorPoint = Point(pinRectangle.x.toInt(), pinRectangle.maxY.toInt())
    val hintHint = HintHint(editor, editorPoint)

    val tooltipRenderer = RemoteCaretTooltipRenderer(caret, timeout)
    TooltipController.getInstance().showTooltip(
      editor,
      hintHint.targetPoint.point,
      tooltipRenderer,
      false,
      REMOTE_CARET_GROUP,
      hintHint
    )
  }

  class MyMouseEventListener : EditorMouseMotionListener {
    override fun mouseMoved(e: EditorMouseEvent) {
      val editor = e.editor as? EditorEx ?: return
      val project = editor.project ?: return

      val offset = getTargetOffset(e)
      if (offset == -1) return

      val caret = RemoteCaretHighlighterService.getInstance(project).findRemoteCaret(offset, editor) ?: return
      getInstance().showUserTooltip(editor, caret, REMOTE_CARET_TOOLTIP_TIMEOUT)
    }

    /**
     * Returns the offset only for modifier-free moves in the text area of an editor with a
     * project, within 30 scaled pixels of that offset's point and off any fold placeholder.
     * Otherwise it returns -1, which mouseMoved treats as no target.
     */
    private fun getTargetOffset(event: EditorMouseEvent): Int {
      val editor = event.editor
      val point = event.mouseEvent.point

      if (editor is EditorEx && editor.project != null &&
          event.area == EditorMouseEventArea.EDITING_AREA && event.mouseEvent.modifiers == 0 &&
          editor.offsetToPoint2D(event.offset).distance(point) < JBUIScale.scale(30) &&
          editor.foldingModel.getFoldingPlaceholderAt(point) == null) {
        return event.offset
      }
      return -1
    }
  }
}
