// Stand-in for the IDE platform's icon set (stubs/): round placeholder icons with a letter.
package com.intellij.icons

import com.intellij.ui.PlaceholderIcon
import java.awt.Color

/**
 * Unlike the platform's Java AllIcons with static icon fields, these nested objects expose getters
 * on INSTANCE, which the plug-in loader's icon lookup expects.
 */
object AllIcons {
  private val gray = Color(0x6C707E)
  private val green = Color(0x5FB865)
  private val red = Color(0xDB5C5C)
  private val blue = Color(0x3574F0)

  object Actions {
    val ArrowExpand = PlaceholderIcon(">", gray)
    val Copy = PlaceholderIcon("C", gray)
    val More = PlaceholderIcon("…", gray)
  }

  object CodeWithMe {
    val CwmAccess = PlaceholderIcon("S", blue)
    val CwmAccessOn = PlaceholderIcon("S", green)
    val CwmAccessOff = PlaceholderIcon("S", red)
    val CwmCall = PlaceholderIcon("C", green)
    val CwmAccessDotOn = PlaceholderIcon("•", green, 8)
    val CwmCamAvatarOn = PlaceholderIcon("V", green, 8)
    val CwmMicAvatarOn = PlaceholderIcon("M", green, 8)
    val CwmMicAvatarOff = PlaceholderIcon("M", red, 8)
    val CwmSharingAvatarOn = PlaceholderIcon("D", green, 8)
    val CwmMicOn = PlaceholderIcon("M", green)
    val CwmMicOff = PlaceholderIcon("M", red)
    val CwmVerified = PlaceholderIcon("✓", green)
  }

  object General {
    val ButtonDropTriangle = PlaceholderIcon("▾", gray, 8)
    val GearPlain = PlaceholderIcon("⚙", gray)
    val QuestionDialog = PlaceholderIcon("?", blue, 32)
    val Remove = PlaceholderIcon("-", gray)
  }

  object Ide {
    val External_link_arrow = PlaceholderIcon("↗", gray, 12)
  }

  object Toolwindows {
    val ToolWindowCoverage = PlaceholderIcon("!", gray)
  }
}
