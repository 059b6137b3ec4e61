/*
 * Microphone split button for a call: the main half toggles the microphone through a registered
 * action, and the arrow half opens the CWMCallSplitButtonActionGroup popup. update shows the
 * button only while an already created TelephonyManager session has joined a conference and its
 * connection has not failed. It also keeps a two-layer mic on/off icon in the presentation, and
 * updateCustomComponent copies that icon onto the button. Each button it creates is tagged with
 * KEY, so findCWMCallSplitButton can find the visible one in the project frame.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.telephony.TelephonyManager
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.components.serviceIfCreated
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.ScalableIcon
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.impl.SplitButtonAction
import com.intellij.openapi.wm.impl.ToolbarSplitButton
import com.intellij.ui.LayeredIcon
import com.intellij.ui.icons.loadIconCustomVersionOrScale
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import javax.swing.JComponent

class CWMCallSplitButtonAction: SplitButtonAction(), ActionRemoteBehaviorSpecification.Frontend {

  companion object {
    /**
     * Client property set to true on each ToolbarSplitButton this action creates.
     */
    const val KEY = "isCWMCallSplitButtonAction"

    fun findCWMCallSplitButton(project: Project): JComponent? {
      val frame = WindowManager.getInstance().getIdeFrame(project) ?: return null
      // Walks the frame's whole component tree and returns the first tagged button that is
      // showing; it returns null when no frame exists or no such button is found.
      return UIUtil.uiTraverser(frame.component).filter(ToolbarSplitButton::class.java).filter { it.getClientProperty(KEY) == true && it.isShowing }.firstOrNull()
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Runs the action registered under this id with the same event, so clicking the main half
    // behaves as that action.
    val action = ActionManager.getInstance().getAction("EnableMicrophoneAction")
    action.actionPerformed(e)
  }

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    val button = super.createCustomComponent(presentation, place)
    // The tooltip follows which half is selected and is cleared otherwise; a component from super
    // that is not a ToolbarSplitButton is returned untagged and without a tooltip.
    return (button as? ToolbarSplitButton)?.also { component ->
      component.model.addChangeListener {
        component.toolTipText = when {
          component.model.isActionButtonSelected -> CodeWithMeCommonBundle.message("action.CWMCallSplitButtonAction.main.tooltip")
          component.model.isExpandButtonSelected -> CodeWithMeCommonBundle.message("action.CWMCallSplitButtonAction.more.tooltip")
          else -> null
        }
      }
      component.putClientProperty(KEY, true)
    } ?: button
  }

  override fun updateCustomComponent(component: JComponent, presentation: Presentation) {
    val button = component as? ToolbarSplitButton ?: return
    // Replaces the button's left icons with the presentation icon, which update keeps as the
    // layered mic icon.
    val icon = presentation.icon!!
    button.setLeftIcons(listOf(icon))
  }

  override fun createPopup(event: AnActionEvent): JBPopup {
    val popupFactory = JBPopupFactory.getInstance()
    val group = ActionManager.getInstance().getAction("CWMCallSplitButtonActionGroup") as ActionGroup
    return popupFactory.createActionGroupPopup(null, group, event.dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, true)
  }

  override fun update(e: AnActionEvent) {
    // serviceIfCreated does not create TelephonyManager, so until something else creates it the
    // button stays hidden.
    val session = e.project?.serviceIfCreated<TelephonyManager>()?.session
    if (session == null) {
      e.presentation.isEnabledAndVisible = false;
      return
    }

    e.presentation.isEnabledAndVisible = session.conferenceJoined.value && !session.connectionFailed.value

    // Drop an icon that doesn't match the toolbar icon size so the layered one is rebuilt
    val icon = e.presentation.icon!!
    // For example, if the toolbar icon size were 16 at a 2x scale, any icon not 32 px wide would
    // be dropped here and rebuilt below.
    if (icon.iconWidth != JBUIScale.scale(JBUI.CurrentTheme.Toolbar.experimentalToolbarButtonIconSize())) {
      e.presentation.icon = null
    }
    if (e.presentation.icon !is LayeredIcon) {
      e.presentation.icon = LayeredIcon.layeredIcon(arrayOf(
        loadIconCustomVersionOrScale(AllIcons.CodeWithMe.CwmMicOn as ScalableIcon, JBUI.CurrentTheme.Toolbar.experimentalToolbarButtonIconSize()),
        loadIconCustomVersionOrScale(AllIcons.CodeWithMe.CwmMicOff as ScalableIcon, JBUI.CurrentTheme.Toolbar.experimentalToolbarButtonIconSize())))
    }
    (e.presentation.icon as LayeredIcon).also {
      val isMicEnabled = session.microphoneEnabled.value

      // Layer 0 is the mic-on icon and layer 1 the mic-off icon; exactly one is enabled for each
      // update.
      it.setLayerEnabled(0, isMicEnabled)
      it.setLayerEnabled(1, !isMicEnabled)
    }
  }
}
