/*
 * Declares how the Code With Me tool window is registered: anchored right, not a side tool, with
 * tabs users cannot close. The task carries its own factory instance. That factory sets the icon
 * and title when the platform builds the content.
 */
package com.intellij.cwm.plugin.common.toolWindow

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.RegisterToolWindowTask
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowFactory

class CodeWithMeToolWindowFactory : ToolWindowFactory, DumbAware {

  companion object {
    const val codeWithMeToolWindowID: String = "Code With Me"

    /**
     * Built once with the companion. canWorkInDumbMode matches the DumbAware marker, so the window
     * stays usable during indexing.
     */
    val toolWindowTask: RegisterToolWindowTask = RegisterToolWindowTask(
      id = codeWithMeToolWindowID,
      icon = null,
      anchor = ToolWindowAnchor.RIGHT,
      sideTool = false,
      canCloseContent = false,
      canWorkInDumbMode = true,
      shouldBeAvailable = true,
      contentFactory = CodeWithMeToolWindowFactory(),
    )
  }

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    toolWindow.setIcon(AllIcons.CodeWithMe.CwmAccess)
    toolWindow.setTitle(CodeWithMeCommonBundle.message("toolwindow.factory.title.code.with.me"))
    // No content is added here, so the window hides whenever all its tabs are removed.
    toolWindow.setToHideOnEmptyContent(true)
  }

}
