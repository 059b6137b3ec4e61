/*
 * Displays the user-name label of one remote caret as a lightweight editor hint, bound to a
 * lifetime nested in the editor's caret model. Hiding the hint ends that lifetime. Removing the
 * caret hides the hint on the EDT if the editor is still alive, so each side cleans up after the
 * other.
 */
package com.intellij.cwm.plugin.common.carets

import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.TooltipGroup
import com.intellij.codeInsight.hint.TooltipRenderer
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.CaretModelImpl
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.ui.HintHint
import com.intellij.ui.LightweightHint
import com.intellij.util.ui.EdtInvocationManager
import java.awt.Point
import javax.swing.SwingUtilities

class RemoteCaretTooltipRenderer(val caret: RemoteCaret, private val timeout: Int = 0) : TooltipRenderer {
  init {
    assert(timeout >= 0)
  }

  override fun show(editor: Editor, p: Point, alignToRight: Boolean, group: TooltipGroup, hintHint: HintHint): LightweightHint? {
    if (!caret.isValid) return null

    val tooltipComponent = UsernameComponent(caret)

    val lifetimeDef = (editor.caretModel as CaretModelImpl).defineNestedLifetime()
    val hint = object : LightweightHint(tooltipComponent) {
      override fun hide(ok: Boolean) {
        super.hide(ok)
        lifetimeDef.terminate()
      }
    }
    // hide the hint once the remote caret goes away
    caret.addRemoveListener(lifetimeDef) {
      EdtInvocationManager.invokeLaterIfNeeded {
        if (!editor.isDisposed) hint.hide()
      }
    }

    hintHint.initStyleFrom(tooltipComponent)

    val componentSize = tooltipComponent.preferredSize
    val tooltipHeight = componentSize.height

    val targetPoint = hintHint.targetPoint
    // The label goes above the target only if the visible area has more room above it than the
    // label's height. For example, target y 500, visible top 450 and height 20 give 50 > 20, so
    // the label is drawn at y minus 20. Otherwise it is drawn at the point itself.
    val hasSufficientSpaceAboveTarget = (targetPoint.originalPoint.y - editor.scrollingModel.visibleArea.y) > tooltipHeight
    val p1 = SwingUtilities.convertPoint(targetPoint.originalComponent,
                                         targetPoint.originalPoint,
                                         HintManagerImpl.getExternalComponent(editor))
    val resultPoint = Point(p1.x, if (hasSufficientSpaceAboveTarget) p1.y - tooltipHeight else p1.y)
    // HintManager flag bits
    var hintFlags = 3
    hintFlags = hintFlags or (if (timeout > 0) 32 else 128)

    HintManagerImpl.getInstanceImpl().showEditorHint(
      hint, editor, resultPoint, hintFlags, timeout, false, hintHint
    )
    return hint
  }

  /**
   * Equality and hash depend only on the caret, so renderers for one caret compare equal whatever
   * their timeout.
   */
  override fun equals(other: Any?): Boolean {
    return caret == (other as? RemoteCaretTooltipRenderer)?.caret
  }

  override fun hashCode(): Int {
    return caret.hashCode()
  }
}
