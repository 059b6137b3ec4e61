// Stand-in for the IDE platform (stubs/): a tool window with its decorator, and the topic of tool-window registration.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.messages.Topic
import javax.swing.JComponent

interface ToolWindowEx : ToolWindow {
  /** The panel around [component]: header on top, content below. */
  val decorator: JComponent
}

interface ToolWindowManagerListener {
  companion object {
    @JvmField
    val TOPIC: Topic<ToolWindowManagerListener> = Topic(ToolWindowManagerListener::class.java)
  }

  fun toolWindowsRegistered(ids: List<String>, toolWindowManager: ToolWindowManager) {}
  fun toolWindowUnregistered(id: String, toolWindow: ToolWindow) {}
}
