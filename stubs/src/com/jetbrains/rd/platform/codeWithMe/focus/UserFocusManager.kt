// Stand-in for the IDE platform (stubs/): which tool window the local user has active.
package com.jetbrains.rd.platform.codeWithMe.focus

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager

@Service(Service.Level.PROJECT)
class UserFocusManager(private val project: Project) {
  companion object {
    fun getInstance(project: Project): UserFocusManager = project.service()
  }

  val currentActiveToolWindowId: String? get() = ToolWindowManager.getInstance(project).activeToolWindowId
}
