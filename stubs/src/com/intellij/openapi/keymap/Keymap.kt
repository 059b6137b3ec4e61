// Stand-in for the IDE platform (stubs/): keyboard shortcuts of actions.
package com.intellij.openapi.keymap

import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

open class Shortcut

class KeyboardShortcut(val firstKeyStroke: KeyStroke) : Shortcut()

class Keymap {
  private val shortcuts = LinkedHashMap<String, MutableList<Shortcut>>()

  fun getShortcuts(actionId: String): Array<Shortcut> = shortcuts[actionId].orEmpty().toTypedArray()

  fun addShortcut(actionId: String, shortcut: Shortcut) {
    shortcuts.getOrPut(actionId) { ArrayList() }.add(shortcut)
  }
}

class KeymapManager {
  companion object {
    private val instance = KeymapManager()
    fun getInstance(): KeymapManager = instance
  }

  /**
   * Starts empty and gains shortcuts only through addShortcut, unlike the IDE's active keymap,
   * which already holds the shortcuts of the selected keymap.
   */
  val activeKeymap: Keymap = Keymap()
}

object KeymapUtil {
  fun getShortcutText(shortcut: Shortcut): String {
    val stroke = (shortcut as? KeyboardShortcut)?.firstKeyStroke ?: return ""
    val modifiers = InputEvent.getModifiersExText(stroke.modifiers)
    val key = KeyEvent.getKeyText(stroke.keyCode)
    return if (modifiers.isEmpty()) key else "$modifiers+$key"
  }
}
