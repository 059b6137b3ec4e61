/*
 * Toolbar action that opens the settings dialog at the CodeWithMeConfigurable page for the event's
 * project and does nothing when there is no project. Its update hides the icon under the new UI
 * and restores the template icon otherwise.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.options.CodeWithMeConfigurable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.DumbAware
import com.intellij.ui.ExperimentalUI

class CWMOpenSettingsAction : CWMAction(), DumbAware {

  override fun actionPerformed(e: AnActionEvent) {
    e.project?.let {
      ShowSettingsUtil.getInstance().showSettingsDialog(it, CodeWithMeConfigurable::class.java)
    }
  }

  /**
   * Update runs on a background thread, so it may only work on the presentation.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    super.update(e)

    if (ExperimentalUI.isNewUI()) {
      e.presentation.icon = null
    }
    else {
      e.presentation.icon = templatePresentation.icon
    }
  }
}
