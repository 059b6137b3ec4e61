// Stand-in for the IDE platform (stubs/): sizes, borders, fonts and theme colours (light theme, scale 1).
package com.intellij.util.ui

import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.Insets
import javax.swing.UIManager
import javax.swing.border.Border
import javax.swing.border.EmptyBorder

object JBUI {
  /**
   * Returns the value unchanged here, while the platform multiplies it by the current UI scale.
   */
  @JvmStatic fun scale(value: Int): Int = value
  /**
   * These are plain, unscaled Dimension and Insets, unlike the platform's scaled JBDimension and
   * JBInsets.
   */
  @JvmStatic fun size(width: Int, height: Int) = Dimension(width, height)
  @JvmStatic fun emptyInsets() = Insets(0, 0, 0, 0)
  @JvmStatic fun insets(top: Int, left: Int, bottom: Int, right: Int) = Insets(top, left, bottom, right)

  /**
   * Each border here is a plain EmptyBorder with unscaled offsets, while the platform returns a
   * scaled JBEmptyBorder.
   */
  object Borders {
    @JvmStatic fun empty(): EmptyBorder = EmptyBorder(0, 0, 0, 0)
    @JvmStatic fun empty(offset: Int): EmptyBorder = EmptyBorder(offset, offset, offset, offset)
    @JvmStatic fun empty(vertical: Int, horizontal: Int): EmptyBorder = EmptyBorder(vertical, horizontal, vertical, horizontal)
    @JvmStatic fun empty(top: Int, left: Int, bottom: Int, right: Int): EmptyBorder = EmptyBorder(top, left, bottom, right)
    @JvmStatic fun empty(insets: Insets): Border = EmptyBorder(insets)
    @JvmStatic fun emptyTop(offset: Int): EmptyBorder = EmptyBorder(offset, 0, 0, 0)
  }

  object Fonts {
    @JvmStatic fun label(): JBFont = JBFont.label()
    @JvmStatic fun smallFont(): JBFont = JBFont.label().deriveFont(JBFont.label().size2D - 2)
    @JvmStatic fun toolbarSmallComboBoxFont(): JBFont = smallFont()
  }

  object CurrentTheme {
    object Popup {
      @JvmField val BACKGROUND: Color = UIManager.getColor("PopupMenu.background") ?: Color.WHITE
      /**
       * The active flag is ignored here, while the platform picks separate colours for active and
       * inactive headers.
       */
      @JvmStatic fun headerBackground(@Suppress("UNUSED_PARAMETER") active: Boolean): Color = Color(0xEBECF0)
    }

    object ActionButton {
      @JvmStatic fun hoverBackground(): Color = Color(0xDFE1E5)
    }

    object Tooltip {
      @JvmStatic fun shortcutForeground(): Color = Color(0x818594)
    }

    object Toolbar {
      @JvmStatic fun experimentalToolbarButtonSize() = Dimension(40, 40)
      @JvmStatic fun experimentalToolbarButtonIconSize(): Int = 20
      @JvmStatic fun toolbarButtonInsets(@Suppress("UNUSED_PARAMETER") mainToolbar: Boolean) = Insets(2, 2, 2, 2)
    }

    object ToolWindow {
      @JvmStatic fun headerLabelLeftRightInsets() = Insets(0, 12, 0, 12)
      @JvmStatic fun headerToolbarLeftRightInsets() = Insets(0, 4, 0, 4)
    }

    object Editor {
      object Tooltip {
        @JvmField val WARNING_BACKGROUND: Color = Color(0xFFF6DE)
      }
    }

    object IconBadge {
      @JvmField val SUCCESS: Color = Color(0x5FB865)
    }
  }
}

/** A font that keeps its type when derived. */
class JBFont(font: Font) : Font(font) {
  companion object {
    @JvmStatic fun label(): JBFont = JBFont(UIManager.getFont("Label.font") ?: Font(Font.DIALOG, Font.PLAIN, 13))
    @JvmStatic fun smallOrNewUiMedium(): JBFont = label()
  }

  override fun deriveFont(size: Float): JBFont = JBFont(super.deriveFont(size))
  override fun deriveFont(style: Int): JBFont = JBFont(super.deriveFont(style))
  fun asBold(): JBFont = deriveFont(BOLD)
  fun biggerOn(size: Float): JBFont = deriveFont(size2D + size)
}

object NamedColorUtil {
  @JvmStatic fun getErrorForeground(): Color = Color(0xDB3B4B)
}

object StartupUiUtil {
  @JvmStatic val labelFont: Font get() = JBFont.label()
}

object EdtInvocationManager {
  @JvmStatic
  fun invokeLaterIfNeeded(runnable: Runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) runnable.run() else javax.swing.SwingUtilities.invokeLater(runnable)
  }
}

/** Where something attached to [component] should be placed. */
abstract class PositionTracker<T>(val component: javax.swing.JComponent) {
  abstract fun recalculateLocation(target: T): com.intellij.ui.awt.RelativePoint

  interface Client<T> {
    fun revalidate()
    fun revalidate(tracker: PositionTracker<T>)
  }
}
