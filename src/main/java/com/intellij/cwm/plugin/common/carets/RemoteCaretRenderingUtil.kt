/*
 * Computes, in editor coordinates, where a remote caret is drawn and where the square pin sits at
 * its top. The caret's offset, virtual-space delta and lean become a visual position and then a
 * point. The pin is derived from that rectangle, so both calculatePinRectangle overloads agree for
 * a given caret.
 */
package com.intellij.cwm.plugin.common.carets

import com.intellij.openapi.editor.CaretVisualAttributes
import com.intellij.ui.scale.JBUIScale
import com.jetbrains.rd.ide.editor.docOffsetAndVirtualToVisualPosition
import java.awt.geom.Rectangle2D
import kotlin.math.max

object RemoteCaretRenderingUtil {

  fun calculatePinRectangle(caret: RemoteCaret, scale: Double): Rectangle2D.Double {
    val caretRectangle = calculateCaretRectangle(caret, scale)
    return calculatePinRectangle(caretRectangle)
  }

  fun calculateCaretRectangle(caret: RemoteCaret, scale: Double): Rectangle2D.Double {
    assert(scale > 0)

    val editor = caret.editor

    var visualPosition = docOffsetAndVirtualToVisualPosition(editor, caret.offset, caret.data.caretPosVirtualDelta, caret.data.caretLogPosLeansForward)
    val isRtl = false
    visualPosition = visualPosition.leanRight(isRtl xor visualPosition.leansRight)

    val caretPoint = editor.visualPositionToPoint2D(visualPosition)

    val caretWidth = JBUIScale.scale(CaretVisualAttributes.getDefault().getWidth(editor.settings.lineCursorWidth)).toDouble()
    // A caret wider than one pixel moves left by one device pixel, in editor units; for example,
    // scale 2 gives 0.5.
    val caretShift = if (caretWidth <= 1)
      0.0
    else
      1.0 / scale

    val caretHeight = editor.lineHeight.toDouble()
    // Clamping x to half the pin width keeps the centred pin's left edge at or above zero. For
    // example, width 2 gives a pin of 6 and a minimum x of 3.
    val x = max(caretPoint.x - caretShift, getPinSize(caretWidth) / 2)
    return Rectangle2D.Double(x, caretPoint.y, caretWidth, caretHeight)
  }

  fun calculatePinRectangle(caretRectangle: Rectangle2D.Double): Rectangle2D.Double {
    val pinSize = getPinSize(caretRectangle.width)
    return Rectangle2D.Double(caretRectangle.centerX - pinSize / 2, caretRectangle.y, pinSize, pinSize)
  }

  private fun getPinSize(caretWidth: Double): Double {
    return caretWidth * 3
  }
}
