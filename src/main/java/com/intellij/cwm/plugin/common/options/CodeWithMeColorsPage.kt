/*
 * Provides a color settings page for the per-user marker and selection colors of remote carets,
 * previewed over a plain-text JSON sample. The preview text is colored only through its tags,
 * which ourAdditionalHighlighting maps to default language colors. addCustomizations then adds one
 * highlighter per user, drawn with a remote-caret renderer. Those highlighters live in the current
 * lifetime of lifetimes, which removeCustomizations or the next addCustomizations call ends.
 * getCustomizationAt maps a clicked point back to the marker or selection key under it, using the
 * same fixed highlightersData spans.
 */
package com.intellij.cwm.plugin.common.options

import com.intellij.application.options.colors.ColorSettingsUtil
import com.intellij.application.options.colors.highlighting.HighlightData
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle.message
import com.intellij.cwm.plugin.common.carets.RemoteCaretHighlighterRenderer
import com.intellij.cwm.plugin.common.control.CodeWithMeColors
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.RangeMarkerImpl
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.options.colors.AttributesDescriptor
import com.intellij.openapi.options.colors.ColorDescriptor
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.intellij.openapi.util.TextRange
import com.intellij.psi.codeStyle.DisplayPriority
import com.intellij.psi.codeStyle.DisplayPrioritySortable
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RemoteCaretData
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import java.awt.Point
import javax.swing.Icon

class CodeWithMeColorsPage : ColorSettingsPage, DisplayPrioritySortable, ColorSettingsPage.PreviewCustomizer {

  /**
   * Fixed preview placement for one user: the keys it shows and a span that starts at offset and
   * runs for len characters in the preview editor.
   */
  data class UserHighlighterData(val markerKey: TextAttributesKey,
                                 val selectionKey: TextAttributesKey,
                                 val offset: Int, val len: Int)

  /**
   * Each addCustomizations call takes a new lifetime from next(), which ends the previous one, so
   * highlighters from an earlier preview are disposed rather than stacked.
   */
  private val lifetimes = SequentialLifetimes(Lifetime.Eternal)

  override fun getDisplayName(): String = PlatformSplitBundle.message("product.name")

  override fun getIcon(): Icon? = null

  /**
   * Pairs a localized label with a key; getAttributeDescriptors uses it to build its entries.
   */
  fun to(text: String, key: TextAttributesKey): AttributesDescriptor = AttributesDescriptor(text, key)

  /**
   * Twelve entries: the marker keys of users 1 to 6 followed by their selection keys, the same
   * keys whose external names getCustomizationAt returns.
   */
  override fun getAttributeDescriptors(): Array<AttributesDescriptor> = arrayOf(
    to(message("color.settings.user1.marker"), CodeWithMeColors.USER_1_MARKER),
    to(message("color.settings.user2.marker"), CodeWithMeColors.USER_2_MARKER),
    to(message("color.settings.user3.marker"), CodeWithMeColors.USER_3_MARKER),
    to(message("color.settings.user4.marker"), CodeWithMeColors.USER_4_MARKER),
    to(message("color.settings.user5.marker"), CodeWithMeColors.USER_5_MARKER),
    to(message("color.settings.user6.marker"), CodeWithMeColors.USER_6_MARKER),
    to(message("color.settings.user1.selection"), CodeWithMeColors.USER_1_SELECTION),
    to(message("color.settings.user2.selection"), CodeWithMeColors.USER_2_SELECTION),
    to(message("color.settings.user3.selection"), CodeWithMeColors.USER_3_SELECTION),
    to(message("color.settings.user4.selection"), CodeWithMeColors.USER_4_SELECTION),
    to(message("color.settings.user5.selection"), CodeWithMeColors.USER_5_SELECTION),
    to(message("color.settings.user6.selection"), CodeWithMeColors.USER_6_SELECTION)
  )

  override fun getColorDescriptors(): Array<ColorDescriptor> = ColorDescriptor.EMPTY_ARRAY

  /**
   * The plain highlighter adds no colors of its own, so all coloring of the sample comes from the
   * tags in getDemoText.
   */
  override fun getHighlighter(): SyntaxHighlighter = PlainSyntaxHighlighter()

  /**
   * Each tag name used here must be a key of ourAdditionalHighlighting to be colored.
   */
  override fun getDemoText(): String = """{
  <line_comment>// JSON file as an example</line_comment>
  <block_comment>/* Some block comment */</block_comment>
  <propertyKey>"keywords"</propertyKey><colon>:</colon>  [<keyword>true</keyword><comma>,</comma> <keyword>false</keyword><comma>,</comma> <keyword>null</keyword>]<comma>,</comma>
  <propertyKey>"strings"</propertyKey><colon>:</colon> {
    <propertyKey>"no escapes"</propertyKey><colon>:</colon>  <string>"pseudopolinomiality"</string><comma>,</comma>
    <propertyKey>"escapes"</propertyKey><colon>:</colon>  <string>"C-style<esc>\r\n</esc> and unicode<esc>\u0021</esc>"</string>
  }<comma>,</comma>
  <propertyKey>"some numbers"</propertyKey><colon>:</colon>  [
    <number>42</number><comma>,</comma>
    <number>-0.0e-0</number><comma>,</comma>
    <number>6.626e-34</number>
  ] 
}"""

  override fun getAdditionalHighlightingTagToDescriptorMap(): Map<String, TextAttributesKey> = ourAdditionalHighlighting

  override fun getPreviewEditorCustomizer(): ColorSettingsPage.PreviewCustomizer = this

  override fun getPriority(): DisplayPriority = DisplayPriority.COMMON_SETTINGS

  /**
   * Entry i holds the keys of user i+1; for example, user 2's span starts at 80 and covers 5
   * characters, ending at 85. Both addCustomizations and getCustomizationAt index this list, so it
   * must have at least as many entries as their loops run.
   */
  private val highlightersData = listOf(
    UserHighlighterData(CodeWithMeColors.USER_1_MARKER, CodeWithMeColors.USER_1_SELECTION, 12, 4),
    UserHighlighterData(CodeWithMeColors.USER_2_MARKER, CodeWithMeColors.USER_2_SELECTION, 80, 5),
    UserHighlighterData(CodeWithMeColors.USER_3_MARKER, CodeWithMeColors.USER_3_SELECTION, 145, 2),
    UserHighlighterData(CodeWithMeColors.USER_4_MARKER, CodeWithMeColors.USER_4_SELECTION, 168, 7),
    UserHighlighterData(CodeWithMeColors.USER_5_MARKER, CodeWithMeColors.USER_5_SELECTION, 207, 12),
    UserHighlighterData(CodeWithMeColors.USER_6_MARKER, CodeWithMeColors.USER_6_SELECTION, 256, 3)
  )

  /**
   * Tag name to color key for the demo text; the colon tag borrows the SEMICOLON color.
   */
  private val ourAdditionalHighlighting = mapOf<String, TextAttributesKey>(
    "propertyKey" to DefaultLanguageHighlighterColors.INSTANCE_FIELD,
    "string" to DefaultLanguageHighlighterColors.STRING,
    "number" to DefaultLanguageHighlighterColors.NUMBER,
    "keyword" to DefaultLanguageHighlighterColors.KEYWORD,
    "line_comment" to DefaultLanguageHighlighterColors.LINE_COMMENT,
    "block_comment" to DefaultLanguageHighlighterColors.BLOCK_COMMENT,
    "colon" to DefaultLanguageHighlighterColors.SEMICOLON,
    "comma" to DefaultLanguageHighlighterColors.COMMA,
    "esc" to DefaultLanguageHighlighterColors.VALID_STRING_ESCAPE
  )

  /**
   * Adds one remote-caret highlighter per user and puts a blinking border on the span whose key is
   * selected in the settings list; it returns null even when a border was added.
   */
  override fun addCustomizations(editor: Editor, selectedKeyName: String?): TextRange? {
    val lifetime = lifetimes.next().lifetime
    // This loop runs over CodeWithMeColors.BACKGROUNDS, so highlightersData must have at least
    // that many entries or indexing fails.
    for (i in CodeWithMeColors.BACKGROUNDS.indices) {
      val data = highlightersData[i]
      val offset = data.offset
      val len = data.len
      // The id and display name use the zero-based index, so the user shown with USER_1 keys is
      // named "User0".
      val userModel = RemoteCaretData(userInfo = RdUserModel(RdUserId(i.toString()),
                                                             "User$i",
                                                             i),
                                      visible = true,
                                      popupId = null,
                                      forPreview = true,
                                      0,
                                      false)
      // The highlighter is created with a null key and exactly covers offset to offset+len; the
      // callback fills in its renderer and key.
      val highlighterSimpleEditorRemoteCaret = editor.markupModel.run { this as MarkupModelEx }.addRangeHighlighterAndChangeAttributes(
        /* textAttributesKey = */ null,
        /* startOffset = */ offset,
        /* endOffset = */ offset + len,
        /* layer = */ 5999,
        /* target = */ HighlighterTargetArea.EXACT_RANGE,
        /* isPersistent = */ false
      ) { highlighter: RangeHighlighterEx ->
        if (len == 0) {
          (highlighter as? RangeMarkerImpl)?.setStickingToRight(true)
        }
        // The renderer draws the remote caret for this preview user.
        highlighter.customRenderer = RemoteCaretHighlighterRenderer(remoteCaret = userModel)
        // The selection key supplies the color of the user's span.
        highlighter.textAttributesKey = data.selectionKey
      }
      // A selected marker key gets a zero-width border at the caret offset, and a selected
      // selection key gets a border over the whole span; the returned range is ignored here.
      if (selectedKeyName == data.markerKey.externalName) {
        getRangeAndAddBorder(editor, i, true)
      }
      else if (selectedKeyName == data.selectionKey.externalName) {
        getRangeAndAddBorder(editor, i, false)
      }
      // Disposal is tied to the lifetime, so it happens when removeCustomizations runs or the next
      // addCustomizations call ends this lifetime.
      lifetime.onTermination {
        highlighterSimpleEditorRemoteCaret.dispose()
      }
    }
    return null
  }

  /**
   * Builds the bordered range and adds a BLINKING_HIGHLIGHTS_ATTRIBUTES highlight over it, using
   * this page's key-to-text map; for i = 1 a marker gives 80..80 and a selection gives 80..85.
   */
  private fun getRangeAndAddBorder(editor: Editor, i: Int, isMarker: Boolean): TextRange {
    val tagsToColors = ColorSettingsUtil.keyToDisplayTextMap(this)
    val textOffset = highlightersData[i].offset
    val endOffset = textOffset + (if (isMarker) 0 else highlightersData[i].len)
    val range = TextRange(textOffset, endOffset)
    HighlightData(range.startOffset, range.endOffset, CodeInsightColors.BLINKING_HIGHLIGHTS_ATTRIBUTES).
      addHighlToView(editor, editor.colorsScheme, tagsToColors)
    return range
  }

  /**
   * Ends the current lifetime, which disposes every highlighter added by the latest
   * addCustomizations.
   */
  override fun removeCustomizations(editor: Editor) { lifetimes.terminateCurrent() }

  /**
   * Converts the point to a text offset and checks users in list order, returning the first match
   * or null. For example, offset 80 gives the USER_2 marker name, while 83 or 85 gives the USER_2
   * selection name, since the end of the span is inclusive.
   */
  override fun getCustomizationAt(editor: Editor, location: Point): String? {
    val offset = editor.logicalPositionToOffset(editor.xyToLogicalPosition(location))
    // The fixed 0..5 range assumes highlightersData holds at least six entries.
    for (i in 0..5) {
      val iOffset = highlightersData[i].offset
      when {
        // the caret position itself maps to the marker key, the rest of the range to the selection key
        offset == iOffset -> return highlightersData[i].markerKey.externalName
        iOffset <= offset && offset <= iOffset + highlightersData[i].len -> return highlightersData[i].selectionKey.externalName
      }
    }
    return null
  }
}
