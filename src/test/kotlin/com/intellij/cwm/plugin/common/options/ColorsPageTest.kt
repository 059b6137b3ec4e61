/*
 * Opens the Code With Me colour settings page in a panel and checks its preview editor: six remote
 * carets named User0 to User5, points in the text that resolve to a user's marker or selection
 * key, a list entry that flashes its range, and customisations that can be removed and added back.
 */
package com.intellij.cwm.plugin.common.options

import com.intellij.application.options.colors.ColorSettingsPanel
import com.intellij.cwm.plugin.common.StandIn
import com.intellij.cwm.plugin.common.carets.RemoteCaretHighlighterRenderer
import com.intellij.cwm.plugin.common.control.CodeWithMeColors
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.options.colors.ColorSettingsPages
import java.awt.Point
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class ColorsPageTest {
  @Test
  fun `the preview shows six users' carets and selections, maps places to keys and clears the users`() {
    val session = StandIn.start()
    val page = ColorSettingsPages.getInstance().pages.filterIsInstance<CodeWithMeColorsPage>().single()
    val panel = StandIn.edt { ColorSettingsPanel(page, session.project) }
    val editor = panel.editor
    val markup = editor.markupModel as MarkupModelEx
    fun carets() = markup.allHighlighters.filter { it.customRenderer is RemoteCaretHighlighterRenderer }
    // Asks the page which key lies at a point 2 pixels below the top of the offset's line; null
    // means none.
    fun at(offset: Int) = editor.offsetToPoint2D(offset).let { page.getCustomizationAt(editor, Point(it.x.toInt(), it.y.toInt() + 2)) }

    assertEquals((0..5).map { "User$it" }, carets().map { (it.customRenderer as RemoteCaretHighlighterRenderer).remoteCaret.userInfo.name })
    assertEquals(CodeWithMeColors.USER_2_SELECTION, carets()[1].textAttributesKey)
    // Offset 80 hits the second user's marker and 82 that user's selection, while offset 0 hits
    // neither.
    assertEquals(CodeWithMeColors.USER_2_MARKER.externalName, at(80))
    assertEquals(CodeWithMeColors.USER_2_SELECTION.externalName, at(82))
    assertNull(at(0))

    // Selecting entry 7 keeps the six carets and adds one blinking highlight over offsets 80 to
    // 85.
    StandIn.edt { panel.list.selectedIndex = 7 }
    assertEquals(6, carets().size)
    val flash = markup.allHighlighters.single { it.textAttributesKey == CodeInsightColors.BLINKING_HIGHLIGHTS_ATTRIBUTES }
    assertEquals(80 to 85, flash.startOffset to flash.endOffset)

    // Two rounds show that removing and re-adding can be repeated without leaving stale carets or
    // adding extra ones.
    repeat(2) {
      StandIn.edt { page.removeCustomizations(editor) }
      assertEquals(emptyList<Any>(), carets())
      StandIn.edt { page.addCustomizations(editor, null) }
      assertEquals(6, carets().size)
    }
  }
}
