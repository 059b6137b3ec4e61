/*
 * Shows one user as a clickable circle widget in the toolbar and keeps the widget's look current.
 * createCustomComponent builds the widget with two mouse handlers, and both act differently for
 * the local user than for others. doUpdate runs on the EDT and writes the initial letter, tooltip,
 * call-status icon and outline stroke into the presentation. updateCustomComponent then hands that
 * presentation to the widget.
 */
package com.intellij.cwm.plugin.common.toolbar.userCircles

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.control.CWMDrawingData
import com.intellij.cwm.plugin.common.control.backgroundColor
import com.intellij.cwm.plugin.common.control.getCircleTooltipText
import com.intellij.cwm.plugin.common.control.foregroundColor
import com.intellij.cwm.plugin.common.control.circleShowUserGroupPopup
import com.intellij.cwm.plugin.common.control.showMakeEveryoneFollowYouPopup
import com.intellij.cwm.plugin.common.control.toggleCircleFollowState
import com.intellij.cwm.plugin.common.control.icons.coolIcon.CWMCoolUserWidget
import com.intellij.cwm.plugin.common.control.icons.coolIcon.CWMCoolUserWidgetStroke
import com.intellij.cwm.plugin.common.toolbar.CWMAction
import com.intellij.cwm.plugin.common.toolbar.CWMUserCirclesGroup
import com.intellij.cwm.plugin.common.toolbar.CodeWithMeUsersGroup
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.isMe
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.Project
import com.intellij.ui.ColorUtil
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.TelephonyProperties
import javax.swing.Icon
import javax.swing.JComponent

class UserCircleAction(private val project: Project, private val userModel: RdUserModel) : CWMAction(), CustomComponentAction {
  /**
   * Does nothing, because clicks are handled by the handlers passed to the widget in
   * createCustomComponent.
   */
  override fun actionPerformed(e: AnActionEvent) = Unit

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    // The widget starts with the constant TEXT as its label; later state reaches it from the
    // presentation through updateCustomComponent.
    return CWMCoolUserWidget(TEXT, { e ->
      if (userModel.isMe) showMakeEveryoneFollowYouPopup(project, RelativePoint(e.component, e.point))
      else toggleCircleFollowState(project, userModel)
    }, { e ->
      if (!userModel.isMe) {
        // The popup is anchored at the south-east corner of the clicked component, and the second
        // handler does nothing for the local user.
        val c = e.component as JComponent
        circleShowUserGroupPopup(project, userModel, RelativePoint.getSouthEastOf(c))
      }
    }).apply {
      background = userModel.backgroundColor
      foreground = userModel.foregroundColor
    }
  }

  /**
   * The cast assumes the component was created by createCustomComponent.
   */
  override fun updateCustomComponent(component: JComponent, presentation: Presentation) {
    (component as CWMCoolUserWidget).updateFromPresentation(presentation)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.EDT

  override fun doUpdate(e: AnActionEvent) {
    // Without a project in the event, the presentation keeps its previous values.
    val project = e.project ?: return
    val userManager = UserManager.getInstance(project)

    // The circle shows the uppercased first character of the name, so "alice" becomes "A".
    e.presentation.text = userModel.name[0].uppercaseChar().toString()
    // If there is no tooltip text, the description is just the name with info; otherwise a bundle
    // message combines the name, the tooltip foreground colour as hex and the text.
    e.presentation.description = getCircleTooltipText(userManager.lead.value, userModel).let { text ->
      if (text.isEmpty()) userModel.getName()
      else CodeWithMeCommonBundle.message("circle.control.tooltip", userModel.getName(), ColorUtil.toHex(CWMDrawingData.toolTipForeground), text)
    }

    // When there are no user properties this is null, so getIcon yields no secondary icon.
    val properties = userManager.getUserProperties(userModel)?.telephonyProperty

    e.presentation.putClientProperty(ActionUtil.SECONDARY_ICON, properties?.value.getIcon())
    // FullSync is checked first, so a user in full sync who is also the lead shows FullSync rather
    // than Follow.
    e.presentation.putClientProperty(
      CWMUserCirclesGroup.circleStateKey, when {
        userManager.isFullSyncWith(userModel) -> CWMCoolUserWidgetStroke.FullSync
        userManager.lead.value == userModel -> CWMCoolUserWidgetStroke.Follow
        else -> CWMCoolUserWidgetStroke.None
      })
  }

  companion object {
    private const val TEXT: String = "0"

    /**
     * For the local user the addition text carries the "you" label; otherwise it gets null. Names
     * are never shortened here.
     */
    private fun RdUserModel.getName() = CodeWithMeUsersGroup.getNameWithInfo(
      this,
      additionText = CodeWithMeUsersGroup.getAdditionText(this, if (isMe) CodeWithMeCommonBundle.message("circle.control.user.state.you") else null),
      shortened = false
    )

    /**
     * Not being in a call, including an unset flag, gives no icon. Sharing wins over camera, and
     * camera wins over microphone. Someone in a call with everything off gets the mic-off icon.
     */
    private fun TelephonyProperties?.getIcon(): Icon? = when {
      this == null -> null
      isJoinedToCall.valueOrNull != true -> null
      isSharingEnabled.valueOrNull == true -> AllIcons.CodeWithMe.CwmSharingAvatarOn
      isCameraEnabled.valueOrNull == true -> AllIcons.CodeWithMe.CwmCamAvatarOn
      isMicrophoneEnabled.valueOrNull == true -> AllIcons.CodeWithMe.CwmMicAvatarOn
      else -> AllIcons.CodeWithMe.CwmMicAvatarOff
    }
  }
}
