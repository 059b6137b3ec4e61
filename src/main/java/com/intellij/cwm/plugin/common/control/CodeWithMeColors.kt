package com.intellij.cwm.plugin.common.control

import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import com.jetbrains.codeWithMe.model.RdUserModel
import java.awt.Color
import java.awt.Font

/**
 * The six user colours: user n's caret marker and selection keys. A user takes the pair at colorIndex % 6, read from the
 * global colour scheme (their defaults come from [BACKGROUNDS]).
 */
object CodeWithMeColors {
  val BACKGROUNDS: List<Color> = listOf(Color(0x4A86E8), Color(0xE8833A), Color(0x43A047), Color(0x9C5FD6), Color(0xE0508A), Color(0x26A69A))

  /**
   * This is perceived brightness with the 0.299/0.587/0.114 weights. 0x4A86E8 gives 127 and takes
   * white text; 0xE8833A gives 153 and takes black.
   */
  private fun contrast(color: Color): Color =
    if (0.299 * color.red + 0.587 * color.green + 0.114 * color.blue > 150) Color.BLACK else Color.WHITE

  /**
   * Mixes toward white, keeping weight of the colour: 0x4A86E8 at 0.3 becomes (200, 218, 248).
   */
  private fun blend(color: Color, weight: Double): Color = Color(
    (color.red * weight + 255 * (1 - weight)).toInt(),
    (color.green * weight + 255 * (1 - weight)).toInt(),
    (color.blue * weight + 255 * (1 - weight)).toInt())

  private val MARKERS = BACKGROUNDS.mapIndexed { i, color ->
    TextAttributesKey.createTextAttributesKey("SESSION_USER_${i + 1}_MARKER", TextAttributes(foregroundColor = contrast(color), backgroundColor = color, fontType = Font.BOLD))
  }
  private val SELECTIONS = BACKGROUNDS.mapIndexed { i, color ->
    TextAttributesKey.createTextAttributesKey("SESSION_USER_${i + 1}_SELECTION", TextAttributes(backgroundColor = blend(color, 0.3)))
  }

  val USER_1_MARKER = MARKERS[0]
  val USER_2_MARKER = MARKERS[1]
  val USER_3_MARKER = MARKERS[2]
  val USER_4_MARKER = MARKERS[3]
  val USER_5_MARKER = MARKERS[4]
  val USER_6_MARKER = MARKERS[5]
  val USER_1_SELECTION = SELECTIONS[0]
  val USER_2_SELECTION = SELECTIONS[1]
  val USER_3_SELECTION = SELECTIONS[2]
  val USER_4_SELECTION = SELECTIONS[3]
  val USER_5_SELECTION = SELECTIONS[4]
  val USER_6_SELECTION = SELECTIONS[5]

  /**
   * floorMod keeps negative indices in 0..5: -1 takes the sixth colour and 7 the second.
   */
  private fun index(user: RdUserModel) = Math.floorMod(user.colorIndex, BACKGROUNDS.size)

  /** The user's caret marker attributes in the global scheme; a missing colour falls back to the default. */
  fun getMarkerAttributes(user: RdUserModel): TextAttributes {
    val attributes = EditorColorsManager.getInstance().getGlobalScheme().getAttributes(MARKERS[index(user)])
    val background = attributes?.backgroundColor ?: BACKGROUNDS[index(user)]
    // Each missing attribute falls back on its own, and the text colour contrasts with the
    // background actually used.
    return TextAttributes(attributes?.foregroundColor ?: contrast(background), background, attributes?.effectColor, attributes?.fontType ?: Font.BOLD)
  }

  /**
   * The !! never throws, because getMarkerAttributes always sets both colours.
   */
  fun getBackground(user: RdUserModel): Color = getMarkerAttributes(user).backgroundColor!!

  fun getForeground(user: RdUserModel): Color = getMarkerAttributes(user).foregroundColor!!

  fun getFollowingForeground(user: RdUserModel): Color = getForeground(user)

  /** A link on the user's colour: light blue on dark colours, dark blue on light ones. */
  fun getFollowingLinkColor(user: RdUserModel): Color =
    if (contrast(getBackground(user)) == Color.WHITE) Color(0xDCE8FF) else Color(0x1F3F9F)
}
