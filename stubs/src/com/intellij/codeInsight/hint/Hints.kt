// Stand-in for the IDE platform (stubs/): editor tooltips (one at a time) and editor hints that hide after a timeout.
package com.intellij.codeInsight.hint

import com.intellij.openapi.editor.Editor
import com.intellij.ui.HintHint
import com.intellij.ui.LightweightHint
import java.awt.Point
import javax.swing.JComponent
import javax.swing.SwingUtilities
import javax.swing.Timer

class TooltipGroup(val name: String, val priority: Int)

interface TooltipRenderer {
  fun show(editor: Editor, p: Point, alignToRight: Boolean, group: TooltipGroup, hintHint: HintHint): LightweightHint?
}

/** Keeps the shown tooltip: an equal renderer keeps it, another group of lower priority leaves it, anything else replaces it. */
class TooltipController {
  companion object {
    private val instance = TooltipController()

    @JvmStatic
    fun getInstance() = instance
  }

  private var current: Triple<TooltipRenderer, TooltipGroup, LightweightHint>? = null

  fun showTooltip(editor: Editor, point: Point, renderer: TooltipRenderer, alignToRight: Boolean, group: TooltipGroup,
                  hintHint: HintHint): LightweightHint? {
    current?.takeIf { it.third.isVisible }?.let { (shownRenderer, shownGroup, hint) ->
      if (shownRenderer == renderer) return hint
      if (group.priority < shownGroup.priority) return null
      hint.hide()
    }
    val hint = renderer.show(editor, point, alignToRight, group, hintHint)
    current = hint?.let { Triple(renderer, group, it) }
    return hint
  }
}

class HintManagerImpl {
  companion object {
    private val instance = HintManagerImpl()

    @JvmStatic
    fun getInstanceImpl() = instance

    /** Where editor hints are placed: the layered pane of the editor's window, or the editor component outside a window. */
    @JvmStatic
    fun getExternalComponent(editor: Editor): JComponent =
      SwingUtilities.getRootPane(editor.component)?.layeredPane ?: editor.component
  }

  /** Shows [hint] at [p] (in getExternalComponent's coordinates), hidden after [timeout] ms when that is positive; [flags] are not used here. */
  @Suppress("UNUSED_PARAMETER")
  fun showEditorHint(hint: LightweightHint, editor: Editor, p: Point, flags: Int, timeout: Int, reviveOnEditorChange: Boolean,
                     hintHint: HintHint) {
    hint.show(getExternalComponent(editor), p.x, p.y, hintHint)
    if (timeout > 0) Timer(timeout) { hint.hide() }.apply { isRepeats = false }.start()
  }
}
