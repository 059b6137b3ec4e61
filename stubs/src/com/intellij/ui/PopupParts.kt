// Stand-in for the IDE platform (stubs/): list keys, group separators, notification balloon layout and the application icon.
package com.intellij.ui

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import java.awt.BorderLayout
import java.awt.Color
import java.awt.GraphicsEnvironment
import java.awt.Insets
import java.awt.Taskbar
import java.awt.event.KeyEvent
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.KeyStroke

object ScrollingUtil {
  /** Binds the arrow, Home and End keys to the list's row moves on the list itself. */
  fun installActions(list: JList<*>) {
    mapOf(KeyEvent.VK_UP to "selectPreviousRow", KeyEvent.VK_DOWN to "selectNextRow",
          KeyEvent.VK_HOME to "selectFirstRow", KeyEvent.VK_END to "selectLastRow").forEach { (key, action) ->
      list.inputMap.put(KeyStroke.getKeyStroke(key, 0), action)
    }
  }
}

/** A group caption over a line (the line can be hidden). */
class GroupHeaderSeparator(labelInsets: Insets) : JPanel(BorderLayout()) {
  private val label = JLabel().apply {
    foreground = Color.GRAY
    border = BorderFactory.createEmptyBorder(labelInsets.top, labelInsets.left, labelInsets.bottom, labelInsets.right)
  }
  private val line = JSeparator()

  init {
    isOpaque = false
    add(line, BorderLayout.NORTH)
    add(label)
  }

  var caption: String?
    get() = label.text
    set(value) { label.text = value }

  var isHideLine: Boolean
    get() = !line.isVisible
    set(value) { line.isVisible = !value }
}

class BalloonLayoutData private constructor() {
  companion object {
    @JvmStatic
    fun fullContent(): Ref<BalloonLayoutData> = Ref(BalloonLayoutData())
  }
}

class AppIcon {
  companion object {
    private val instance = AppIcon()

    @JvmStatic
    fun getInstance() = instance
  }

  /** Asks the desktop to draw the user's attention to the application (logged when it cannot). */
  fun requestAttention(project: Project?, critical: Boolean) {
    if (!GraphicsEnvironment.isHeadless() && Taskbar.isTaskbarSupported() &&
        Taskbar.getTaskbar().isSupported(Taskbar.Feature.USER_ATTENTION)) {
      Taskbar.getTaskbar().requestUserAttention(true, critical)
    }
    else {
      Logger.getInstance(AppIcon::class.java).info("Attention requested for ${project?.name}")
    }
  }
}
