// Stand-in for the IDE platform (stubs/): the common language highlighting keys with light defaults.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.TextAttributesKey.Companion.createTextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color
import java.awt.Font

object DefaultLanguageHighlighterColors {
  /**
   * Keys get fixed colours here; the platform's keys carry none and take them from the colour
   * scheme.
   */
  private fun key(name: String, color: Int, fontType: Int = Font.PLAIN) =
    createTextAttributesKey("DEFAULT_$name", TextAttributes(foregroundColor = Color(color), fontType = fontType))

  @JvmField val KEYWORD = key("KEYWORD", 0x1A3D8F, Font.BOLD)
  @JvmField val STRING = key("STRING", 0x2E7D32)
  @JvmField val NUMBER = key("NUMBER", 0x1565C0)
  @JvmField val LINE_COMMENT = key("LINE_COMMENT", 0x7A7A7A, Font.ITALIC)
  @JvmField val BLOCK_COMMENT = key("BLOCK_COMMENT", 0x7A7A7A, Font.ITALIC)
  @JvmField val INSTANCE_FIELD = key("INSTANCE_FIELD", 0x7B1FA2)
  @JvmField val VALID_STRING_ESCAPE = key("VALID_STRING_ESCAPE", 0x0D47A1, Font.BOLD)
  @JvmField val SEMICOLON = key("SEMICOLON", 0x000000)
  @JvmField val COMMA = key("COMMA", 0x000000)
}
