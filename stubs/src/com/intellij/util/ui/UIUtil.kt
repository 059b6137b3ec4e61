// Stand-in for the IDE platform (stubs/): Swing helpers and look-and-feel colours.
package com.intellij.util.ui

import com.intellij.openapi.util.Key
import java.awt.Color
import java.awt.Component
import java.awt.Container
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JRootPane
import javax.swing.SwingUtilities
import javax.swing.UIManager

object UIUtil {
  enum class FontSize { NORMAL, SMALL, MINI }

  @JvmStatic fun getContextHelpForeground(): Color = Color(0x818594)
  @JvmStatic fun getLabelInfoForeground(): Color = Color(0x818594)
  @JvmStatic fun getLabelDisabledForeground(): Color = Color(0xA8ADBD)
  @JvmStatic fun getPanelBackground(): Color = UIManager.getColor("Panel.background") ?: Color.WHITE
  @JvmStatic fun getToolTipBackground(): Color = UIManager.getColor("ToolTip.background") ?: Color(0xF7F8FA)

  /**
   * Sizes are fixed here, while the platform derives them from the label font's size and the UI
   * scale.
   */
  @JvmStatic
  fun getFontSize(size: FontSize): Float = when (size) {
    FontSize.NORMAL -> 13f
    FontSize.SMALL -> 11f
    FontSize.MINI -> 9f
  }

  @JvmStatic fun getRootPane(component: Component?): JRootPane? = component?.let { SwingUtilities.getRootPane(it) }

  @JvmStatic fun <T> putClientProperty(component: JComponent, key: Key<T>, value: T?) = component.putClientProperty(key, value)

  /**
   * The whole hierarchy is collected when this is called, so later changes are not seen; the
   * platform's traverser walks lazily.
   */
  @JvmStatic
  fun uiTraverser(root: Component?): UiTraverser<Component> {
    val result = ArrayList<Component>()
    fun visit(c: Component) {
      result.add(c)
      (c as? Container)?.components?.forEach(::visit)
    }
    root?.let(::visit)
    return UiTraverser(result)
  }

  @JvmStatic
  fun forEachComponentInHierarchy(root: Component?, action: (Component) -> Unit) {
    uiTraverser(root).toList().forEach(action)
  }

  @JvmStatic fun replaceMnemonicAmpersand(text: String): String = text.replaceFirst("&", "")

  @JvmStatic
  fun assignMnemonic(text: String, action: Action) {
    val index = text.indexOf('&')
    if (index >= 0 && index + 1 < text.length) action.putValue(Action.MNEMONIC_KEY, text[index + 1].uppercaseChar().code)
  }
}

/** The components of a hierarchy, parents first; [first] gives null when there are none. */
class UiTraverser<T>(private val items: List<T>) : Iterable<T> {
  fun <R> filter(cls: Class<R>): UiTraverser<R> = UiTraverser(items.filterIsInstance(cls))
  fun filter(condition: (T) -> Boolean): UiTraverser<T> = UiTraverser(items.filter(condition))
  fun first(): T? = items.firstOrNull()
  override fun iterator(): Iterator<T> = items.iterator()
}
