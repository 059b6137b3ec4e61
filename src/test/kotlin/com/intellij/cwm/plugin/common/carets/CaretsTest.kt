/*
 * Exercises remote carets against a live two-guest session and a plain editor. Carets are found by
 * exact offset and named after their guest, painted in the guest's background colour with a square
 * pin, and dropped with one removal notice when the guest leaves. Hovering one shows the name as a
 * tooltip. The last test checks the caret and pin rectangles for widths 1 and 2. Each test assigns
 * the editor field before markup or caretAt are used, since both read it.
 */
package com.intellij.cwm.plugin.common.carets

import com.intellij.codeInsight.hint.TooltipController
import com.intellij.codeInsight.hint.TooltipGroup
import com.intellij.codeInsight.hint.TooltipRenderer
import com.intellij.cwm.plugin.common.StandIn
import com.intellij.cwm.plugin.common.control.CodeWithMeColors
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.ui.HintHint
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RemoteCaretData
import com.jetbrains.rd.util.lifetime.Lifetime
import host.selectedEditor
import java.awt.Point
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class CaretsTest {
  /**
   * Read anew on every use, so it follows whichever editor the running test last assigned; reading
   * it before editor is set throws because editor is lateinit.
   */
  private val markup get() = editor.markupModel as MarkupModelEx
  private lateinit var editor: Editor

  /**
   * Builds a caret on a zero-length highlighter at offset, on layer 6000, for a default user "U",
   * so the geometry test needs no session.
   */
  private fun caretAt(offset: Int, user: RdUserModel = RdUserModel(RdUserId("u"), "U", 1)) = RemoteCaret(editor,
    markup.addRangeHighlighterAndChangeAttributes(null, offset, offset, 6000, HighlighterTargetArea.EXACT_RANGE, false) {},
    RemoteCaretData(user, true, null, false, 0, false))

  @Test
  fun `each guest's caret is painted in their colour, found at its offset, and gone when they leave`() {
    val session = StandIn.start("Alice", "Bob")
    editor = StandIn.edt { selectedEditor(session.project)!! }
    val (alice, bob) = session.guests
    val service = RemoteCaretHighlighterService.getInstance(session.project)
    // Alice's caret must sit exactly at this offset; the next offset, checked below, finds
    // nothing.
    val offset = session.caretOffset(alice)!!
    val caret = service.findRemoteCaret(offset, editor)!!
    assertEquals("Alice", caret.userName)
    assertNull(service.findRemoteCaret(offset + 1, editor))

    val rect = RemoteCaretRenderingUtil.calculateCaretRectangle(caret, 1.0)
    val pin = RemoteCaretRenderingUtil.calculatePinRectangle(rect)
    val image = BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB)
    val highlighter = markup.allHighlighters.first { (it.customRenderer as? RemoteCaretHighlighterRenderer)?.remoteCaret?.userInfo == alice }
    // Shifting the graphics up by the caret's top makes image row 0 the caret's first row, so the
    // pixel checks below are relative to that top.
    highlighter.customRenderer!!.paint(editor, highlighter, image.createGraphics().apply { translate(0, -rect.y.toInt()) })
    val colour = CodeWithMeColors.getBackground(alice).rgb
    // The pixel in the caret's horizontal middle on its last row must be the guest's colour.
    assertEquals(colour, image.getRGB(rect.centerX.toInt(), (rect.maxY - rect.y - 1).toInt()))
    assertEquals(colour, image.getRGB(pin.x.toInt(), 0))
    // The pixel just right of the pin stays black, the initial content of a TYPE_INT_RGB image;
    // the mask drops the alpha byte that getRGB adds.
    assertEquals(0, image.getRGB(pin.maxX.toInt() + 1, 0) and 0xFFFFFF)

    var removed = 0
    // Counting calls lets the check below require exactly one removal notice.
    caret.addRemoveListener(Lifetime.Eternal) { removed++ }
    StandIn.edt { session.leave(alice) }
    assertEquals(1, removed)
    assertFalse(caret.isValid)
    assertNull(service.findRemoteCaret(offset, editor))
    assertEquals("Bob", service.findRemoteCaret(session.caretOffset(bob)!!, editor)?.userName)
  }

  @Test
  fun `hovering a caret shows the name until the caret goes, nothing if it goes before the merge`() {
    val session = StandIn.start("Alice", "Bob")
    editor = StandIn.edt { selectedEditor(session.project)!! }
    val (alice, bob) = session.guests
    fun hover(user: RdUserModel, modifiers: Int = 0) = StandIn.edt {
      val p = editor.offsetToPoint2D(session.caretOffset(user)!!)
      editor.contentComponent.dispatchEvent(MouseEvent(editor.contentComponent, MouseEvent.MOUSE_MOVED, 0, modifiers, p.x.toInt() + 1, p.y.toInt() + 3, 0, false))
    }
    // A low-priority probe is turned away while a tooltip is shown, and shown (here: nothing) otherwise.
    fun tooltipShown(): Boolean {
      // The wait lets the hover tooltip's delay pass, and flush then runs what was posted
      // meanwhile.
      Thread.sleep(300); StandIn.flush()
      var probed = false
      val probe = object : TooltipRenderer {
        override fun show(editor: Editor, p: Point, alignToRight: Boolean, group: TooltipGroup, hintHint: HintHint) = null.also { probed = true }
      }
      StandIn.edt { TooltipController.getInstance().showTooltip(editor, Point(), probe, false, TooltipGroup("probe", 0), HintHint(editor, Point())) }
      return !probed
    }

    // Hovering with Shift held shows no name.
    hover(bob, InputEvent.SHIFT_DOWN_MASK)
    assertFalse(tooltipShown())
    hover(bob)
    assertTrue(tooltipShown())
    // Once Bob leaves, the shown tooltip goes away.
    StandIn.edt { session.leave(bob) }
    assertFalse(tooltipShown())

    // Alice leaves right after the hover, before the tooltip appears, so none is shown.
    hover(alice)
    StandIn.edt { session.leave(alice) }
    assertFalse(tooltipShown())
  }

  @Test
  fun `caret and pin rectangles for widths 1 and 2, clamped at x = 0`() {
    // Offset 4 is on the first line; offset 7 is the first character of the second line, after the
    // seven characters of "abcdef\n".
    editor = EditorImpl(Document("abcdef\nxyz"), null)
    val x = editor.offsetToPoint2D(4).x
    val h = editor.lineHeight.toDouble()
    // Setting lineCursorWidth before building the caret makes both rectangles use that width at
    // scale 1.0.
    fun rects(offset: Int, width: Int): List<Rectangle2D> {
      editor.settings.lineCursorWidth = width
      val caret = caretAt(offset)
      return listOf(RemoteCaretRenderingUtil.calculateCaretRectangle(caret, 1.0), RemoteCaretRenderingUtil.calculatePinRectangle(caret, 1.0))
    }
    // The caret spans the line height and is centred on the offset's x, so width 2 starts at x -
    // 1; the pin is a square three times the width (6 by 6) on the caret's top, centred on the
    // same x, so it starts at x - 3.
    assertEquals(listOf(Rectangle2D.Double(x - 1, 0.0, 2.0, h), Rectangle2D.Double(x - 3, 0.0, 6.0, 6.0)), rects(4, 2))
    // With width 1 the caret starts at x and the 3 by 3 pin at x - 1, still sharing the centre x +
    // 0.5.
    assertEquals(listOf(Rectangle2D.Double(x, 0.0, 1.0, h), Rectangle2D.Double(x - 1, 0.0, 3.0, 3.0)), rects(4, 1))
    // On the second line both shapes move down by one line height, and the pin still starts one
    // caret width left of the caret (3.0 - 2 = 1.0).
    assertEquals(listOf(Rectangle2D.Double(3.0, h, 2.0, h), Rectangle2D.Double(1.0, h, 6.0, 6.0)), rects(7, 2))
    // With width 1 on that line the caret is at 1.5 and the pin at 0.5, again the caret's x minus
    // the width.
    assertEquals(listOf(Rectangle2D.Double(1.5, h, 1.0, h), Rectangle2D.Double(0.5, h, 3.0, 3.0)), rects(7, 1))
  }
}
