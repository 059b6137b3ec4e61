// Stand-in for the IDE platform (stubs/): colour keys and the (single, light) colour scheme that resolves them to their defaults.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color
import java.util.concurrent.ConcurrentHashMap

/** Named text attributes; one key per external name; without own defaults it falls back to another key. */
class TextAttributesKey private constructor(val externalName: String, val defaultAttributes: TextAttributes?, val fallbackAttributeKey: TextAttributesKey?) {
  override fun toString() = externalName

  companion object {
    private val keys = ConcurrentHashMap<String, TextAttributesKey>()

    @JvmStatic
    fun createTextAttributesKey(externalName: String, defaultAttributes: TextAttributes): TextAttributesKey =
      keys.computeIfAbsent(externalName) { TextAttributesKey(it, defaultAttributes, null) }

    @JvmStatic
    fun createTextAttributesKey(externalName: String, fallbackAttributeKey: TextAttributesKey? = null): TextAttributesKey =
      keys.computeIfAbsent(externalName) { TextAttributesKey(it, null, fallbackAttributeKey) }
  }
}

class ColorKey(val externalName: String, val defaultColor: Color?)

/**
 * Only key defaults and fallbacks resolve here; platform schemes can override any key.
 */
class EditorColorsScheme {
  fun getAttributes(key: TextAttributesKey?): TextAttributes? = key?.run { defaultAttributes ?: getAttributes(fallbackAttributeKey) }
  fun getColor(key: ColorKey): Color? = key.defaultColor
}

@Service
class EditorColorsManager {
  private val globalScheme = EditorColorsScheme()

  fun getGlobalScheme(): EditorColorsScheme = globalScheme

  companion object {
    fun getInstance(): EditorColorsManager = ApplicationManager.getApplication().service()
  }
}

object EditorColors {
  @JvmField val NOTIFICATION_BACKGROUND = ColorKey("NOTIFICATION_BACKGROUND", Color(0xFFF8E1))
}

object CodeInsightColors {
  /** Boxed in red: the "flash" of a selected range in colour previews. */
  @JvmField val BLINKING_HIGHLIGHTS_ATTRIBUTES = TextAttributesKey.createTextAttributesKey(
    "BLINKING_HIGHLIGHTS_ATTRIBUTES", TextAttributes(effectColor = Color(0xE53935)))
}
