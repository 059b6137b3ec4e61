/*
 * Shows a "+N more users" widget in the toolbar and, on left click, a popup of followable users.
 * doUpdate hides the widget unless the user-pane count is above three. leftClick reads the users
 * already listed from a client property on the widget's parent. It offers follow actions only for
 * connected users not in that list.
 */
package com.intellij.cwm.plugin.common.toolbar.userCircles

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.control.createMoreUsersIconText
import com.intellij.cwm.plugin.common.control.getUserCountForUserPane
import com.intellij.cwm.plugin.common.control.icons.CircleFactories
import com.intellij.cwm.plugin.common.control.icons.coolIcon.CWMCoolUserWidget
import com.intellij.cwm.plugin.common.toolbar.CWMAction
import com.intellij.cwm.plugin.common.toolbar.CWMUserCirclesGroup
import com.intellij.cwm.plugin.common.toolbar.CodeWithMeUsersGroup
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.codeWithMe.model.RdUserModel
import java.awt.event.MouseEvent
import javax.swing.JComponent

class OtherUsersCountAction : CWMAction(), CustomComponentAction {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    // The widget starts with text "0" until the first update; only left clicks are handled.
    return CWMCoolUserWidget("0", { leftClick(it) }, {}, false)
  }

  override fun updateCustomComponent(component: JComponent, presentation: Presentation) {
    (component as CWMCoolUserWidget).updateFromPresentation(presentation)
  }

  override fun doUpdate(e: AnActionEvent) {
    val project = e.project ?: return
    val userManager = UserManager.getInstance(project)

    val userCount = getUserCountForUserPane(userManager)
    // Example: a count of 5 shows the text for 2; a count of 3 or less hides and disables the
    // widget.
    if (userCount > 3) {
      val number = userCount - 3
      e.presentation.text = createMoreUsersIconText(number)
      e.presentation.setEnabledAndVisible(true)
    } else {
      e.presentation.setEnabledAndVisible(false)
    }
  }

  /**
   * Empty, because clicks go through the widget's left-click handler instead.
   */
  override fun actionPerformed(e: AnActionEvent) {
  }

  private fun leftClick(e: MouseEvent) {
    // A missing property, or a value that is not a list, gives an empty list; non-user entries are
    // dropped.
    val userList = ((e.component.parent as? JComponent)?.getClientProperty(CWMUserCirclesGroup.usersKey) as? List<*>)
      ?.filterIsInstance<RdUserModel>() ?: emptyList()
    val dataContext = DataManager.getInstance().getDataContext(e.component)
    val actions = DefaultActionGroup()
    // No popup appears if the click's context has no project.
    val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return
    val userManager = UserManager.getInstance(project)
    val users = userManager.getConnectedUsers().toMutableList()
    // Removal uses equals, so only connected users who match listed entries are left out.
    users.removeAll(userList)
    actions.addAll(users.map {
      val nameWithInfo = CodeWithMeUsersGroup.getNameWithInfo(it)
      val text = CodeWithMeCommonBundle.message("popup.follow.user.text", nameWithInfo)
      val icon = CircleFactories.createUsersIcon(it)
      FollowUserAction(
        userManager,
        it,
        text,
        icon
      )
    })

    // The popup supports speed search and hides disabled actions.
    val popup = JBPopupFactory.getInstance()
      .createActionGroupPopup(null, actions, dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false)
    // The popup opens at the click point.
    popup.show(RelativePoint(e.component, e.point))
  }
}
