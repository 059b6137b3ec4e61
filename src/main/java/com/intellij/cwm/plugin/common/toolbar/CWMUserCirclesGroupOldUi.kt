/*
 * Old-UI counterpart of the user-circles action, which embeds the view of a fresh `CWMControl` as
 * its toolbar component. It hides itself in the new UI. It is shown only when a project exists and
 * that project's session is enabled or has users.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.control.oldUi.CWMControl
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.ui.ExperimentalUI

import javax.swing.JComponent

class CWMUserCirclesGroupOldUi : CWMAction(), CustomComponentAction {
  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    return CWMControl().view
  }

  override fun actionPerformed(e: AnActionEvent) {
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun doUpdate(e: AnActionEvent) {
    if (ExperimentalUI.isNewUI()) {
      e.presentation.isEnabledAndVisible = false
      return
    }
    val project = e.project;
    val userManager = project?.let { UserManager.getInstance(it) }
    // A missing project gives a null user manager, which hides the action.
    e.presentation.isEnabledAndVisible = userManager != null && (userManager.sessionEnabled.value || userManager.users.size > 0)
  }
}
