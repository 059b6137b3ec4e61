/*
 * Toolbar action base that shows and enables itself only when a project is open, the project's
 * UserManager allows CWM actions and CodeWithMeAvailabilityService reports availability;
 * subclasses add presentation tweaks in doUpdate, which runs only after that check passes.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.CodeWithMeAvailabilityService
import com.intellij.cwm.plugin.common.actions.CWMBaseAction
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import java.util.function.Supplier
import javax.swing.Icon

abstract class CWMAction : AnAction, CWMBaseAction {
  constructor(dynamicText: Supplier<String>, icon: Icon?) : super(dynamicText, icon)

  constructor() : super()

  override fun update(e: AnActionEvent) {
    val project = e.project
    val isEnabledAndVisible = project != null && UserManager.getInstance(project).cwmActionsAllowed && CodeWithMeAvailabilityService.isAvailable()
    e.presentation.isEnabledAndVisible = isEnabledAndVisible
    if (isEnabledAndVisible) {
      doUpdate(e)
    }
  }

  /**
   * Default does nothing, so a subclass keeps the plain gated visibility unless it overrides this.
   */
  protected open fun doUpdate(e: AnActionEvent) {
  }
}
