/*
 * Shows the new-UI toolbar widget of user circles for the current session. Each background update
 * stores the project and a computed user list in the presentation's client properties.
 * `updateCustomComponent` then hands the project and presentation to the `UserCirclesToolbar`,
 * which reads them from there. The action is hidden in the old UI and whenever the project's
 * session is not enabled.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.control.getUsersForCirclePanel
import com.intellij.cwm.plugin.common.control.icons.coolIcon.CWMCoolUserWidgetStroke
import com.intellij.cwm.plugin.common.toolbar.userCircles.UserCirclesToolbar
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.ui.ExperimentalUI
import com.jetbrains.codeWithMe.model.RdUserModel

import javax.swing.JComponent

class CWMUserCirclesGroup : CWMAction(), CustomComponentAction {

  companion object {
    /**
     * Private key that carries the project from `doUpdate` to `updateCustomComponent`.
     */
    private val projectKey = Key<Project>("CWMCircles.projectKey")
    internal val circleStateKey = Key<CWMCoolUserWidgetStroke>("CWMCircles.circleStateKey")
    internal val usersKey = Key<List<RdUserModel>>("CWMCircles.userKey")
  }

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    return UserCirclesToolbar(place)
  }

  override fun updateCustomComponent(component: JComponent, presentation: Presentation) {
    // If no update has stored a project yet, the component is left as it is.
    val project = presentation.getClientProperty(projectKey) ?: return;
    (component as UserCirclesToolbar).updateFromPresentation(project, presentation)
  }

  override fun actionPerformed(e: AnActionEvent) {

  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT;
  }

  override fun doUpdate(e: AnActionEvent) {
    // The old UI uses `CWMUserCirclesGroupOldUi` instead, which hides itself in the new UI.
    if (!ExperimentalUI.isNewUI()) {
      e.presentation.isEnabledAndVisible = false
      return
    }
    val project = e.project ?: return;
    e.presentation.putClientProperty(projectKey, project)
    val userManager = UserManager.getInstance(project)
    // The user list below is only recomputed while the session is enabled.
    e.presentation.isEnabledAndVisible = userManager.sessionEnabled.value
    if (!e.presentation.isEnabledAndVisible) return
    // The previously stored list, or an empty list on the first update, is passed along so the new
    // list is computed from the last one.
    val prevUsers = (e.presentation.getClientProperty(usersKey) ?: emptyList())

    e.presentation.putClientProperty(usersKey, getUsersForCirclePanel(prevUsers, userManager))
  }
}
