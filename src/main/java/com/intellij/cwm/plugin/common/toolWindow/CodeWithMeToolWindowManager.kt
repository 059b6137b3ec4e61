/*
 * Keeps an observable flag for whether the tool window with the shared id is registered in this
 * project. The flag is seeded from the tool window manager when the service is created. The nested
 * listener flips it on register and unregister events, so subscribers react to later changes
 * without polling.
 */
package com.intellij.cwm.plugin.common.toolWindow

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.jetbrains.rd.util.reactive.Property

@Service(Service.Level.PROJECT)
class CodeWithMeToolWindowManager(project: Project) {

  companion object {
    fun getInstance(project: Project): CodeWithMeToolWindowManager =
      project.service()
  }

  val toolWindowRegistered = Property(
    ToolWindowManager.getInstance(project).getToolWindow(CodeWithMeToolWindowFactory.codeWithMeToolWindowID) != null)

  /**
   * Looks the service up on each event instead of holding it. It sets true only when the
   * registered batch of ids includes this window.
   */
  class CodeWithMeToolWindowListener(private val project: Project) : ToolWindowManagerListener {

    override fun toolWindowsRegistered(ids: List<String>, toolWindowManager: ToolWindowManager) {
      if (ids.contains(CodeWithMeToolWindowFactory.codeWithMeToolWindowID)) {
        getInstance(project).toolWindowRegistered.set(true)
      }
    }

    override fun toolWindowUnregistered(id: String, toolWindow: ToolWindow) {
      if (CodeWithMeToolWindowFactory.codeWithMeToolWindowID == id) {
        getInstance(project).toolWindowRegistered.set(false)
      }
    }

  }
}
