/*
 * Opens, detects and closes the call UI for a project's telephony session, either by selecting the
 * chat tab of the "Code With Me" tool window or by showing a non-modal dialog that hosts the
 * session's component. The companion functions choose between the two through
 * TelephonyManager.shouldShowCallInToolwindow, and the dialog path finds an existing dialog by
 * scanning open JDialogs for a showing TelephonyDialog. The action's update disables it while the
 * call runs in a browser and hides it when there is no session. Each dialog owns a lifetime nested
 * in the session's, which scopes its header subscriptions and is terminated when the dialog is
 * cancelled.
 */
package com.intellij.cwm.plugin.common.telephony

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.CommonNotifications
import com.intellij.cwm.plugin.common.toolbar.CWMCallSplitButtonAction
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.components.serviceIfCreated
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.whenTrue
import java.awt.BorderLayout
import java.awt.Container
import java.awt.Window
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.border.Border
import javax.swing.JComponent

internal class OpenCallWindowAction : AnAction(), ActionRemoteBehaviorSpecification.Frontend {
  companion object {
    /**
     * In tool-window mode the answer is the tool window's visibility, false if it is not
     * registered; otherwise it is whether a showing TelephonyDialog exists.
     */
    fun isCallWindowShown(project: Project): Boolean {
      if (TelephonyManager.getInstance(project).shouldShowCallInToolwindow) {
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Code With Me")
        return toolWindow?.isVisible ?: false
      }

      return findCallWindow() != null
    }

    private fun findCallWindow(): DialogWrapper? {
      // Window.getWindows also lists windows that are not visible, hence the isShowing check; the
      // first showing TelephonyDialog wins, and null means none.
      return Window.getWindows().filterIsInstance<JDialog>().firstNotNullOfOrNull { dialog ->
        val instance = DialogWrapper.findInstance(dialog)
        if (dialog.isShowing && instance is TelephonyDialog) {
          return@firstNotNullOfOrNull instance
        }
        return@firstNotNullOfOrNull null
      }
    }
    fun openCallWindow(project: Project) {
      val telephonyManager = TelephonyManager.getInstance(project)
      if (telephonyManager.shouldShowCallInToolwindow) {
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Code With Me") ?: return
        val contentManager = toolWindow.contentManager
        // The tab is matched by its localized title; if it is missing, nothing is shown or logged,
        // and the method still returns without falling back to a dialog.
        val callTab = contentManager.contents.firstOrNull { it.tabName == CodeWithMeCommonBundle.message("toolwindow.factory.title.chat") }
        if (callTab != null) {
          contentManager.setSelectedContent(callTab)
          toolWindow.show()
          CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onShowCallWindowFromHost(project)
        }
        return
      }
      // Keeps a second dialog from opening for the same session.
      if (isCallWindowShown(project)) return

      val session = telephonyManager.session ?: return
      val dialog = TelephonyDialog(project, session)
      dialog.show()
    }

    @RequiresEdt
    fun closeCallWindow(project: Project) {
      // Only a showing TelephonyDialog is cancelled; the tool window is never hidden here, and the
      // null-safe call covers the case where no dialog is found.
      if (!isCallWindowShown(project)) return

      val dialog = findCallWindow()
      dialog?.doCancelAction()
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    openCallWindow(project)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // serviceIfCreated avoids creating TelephonyManager just to refresh the action; with no
    // manager there is no session, and the action is hidden.
    val session = e.project?.serviceIfCreated<TelephonyManager>()?.session
    // While the call runs in a browser, the action stays visible but disabled, with text
    // explaining why.
    if (session?.isCallInBrowser?.value == true) {
      e.presentation.isEnabled = false
      e.presentation.setVisible(true)
      e.presentation.text = CodeWithMeCommonBundle.message("action.OpenCallWindowAction.popup.browser.text")
      return
    }
    e.presentation.isEnabledAndVisible = session != null
    if (e.isFromContextMenu)
      e.presentation.text = CodeWithMeCommonBundle.message("action.OpenCallWindowAction.popup.text")
  }

  /**
   * The dialog's center is the session's own component, and its lifetime is a child of the session
   * lifetime.
   */
  private class TelephonyDialog(
    private val project: Project,
    private val session: TelephonySession
  ) : DialogWrapper(project, null, false, DialogWrapper.IdeModalityType.IDE, false) {

    /**
     * This lifetime ends either when the session lifetime ends or when doCancelAction terminates
     * it.
     */
    private val lifetime: LifetimeDefinition = session.lifetime.createNested()

    companion object {
      const val NAMES_LIMIT_IN_HEADER = 2
    }

    init {
      title = CodeWithMeCommonBundle.message("call.dialog.title")
      isModal = false
      // Closing the session closes the dialog too; a dialog closed before that is left alone.
      lifetime.onTermination {
        // When doCancelAction itself terminates the lifetime, the session is still alive, so
        // cancel is not entered a second time.
        if (!session.lifetime.isAlive) doCancelAction()
      }
      init()
    }

    override fun doCancelAction() {
      // detach call component from dialog
      UIUtil.forEachComponentInHierarchy(rootPane) { if (it is Container) it.remove(session.component) }

      // A hidden dialog with the camera on produces a notification whose action reopens the call
      // window.
      if (session.cameraEnabled.value) {
        UserNotifications.showCustomGreenNotification(
          project = project,
          id = CommonNotifications.DisplayId.TELEPHONY_DIALOG_HIDDEN.value,
          message = CodeWithMeCommonBundle.message("call.dialog.hidden.message"),
          c = CWMCallSplitButtonAction.findCWMCallSplitButton(project),
          action = ActionManager.getInstance().getAction("OpenCallWindowAction"),
          actionText = CodeWithMeCommonBundle.message("call.dialog.hidden.link.text")
        )
      }
      // This runs before super so that the header subscriptions stop; onTermination sees the
      // session still alive and does not recurse.
      lifetime.terminate()
      super.doCancelAction()

    }

    override fun createContentPaneBorder(): Border? {
      return null
    }

    override fun createNorthPanel(): JComponent {
      return object : BorderLayoutPanel() {
        init {
          val label = JLabel()
          label.border = JBUI.Borders.empty(JBUI.CurrentTheme.ToolWindow.headerLabelLeftRightInsets())

          // The block reruns for each userCount value, and lf ends at the next value. The local
          // user is excluded by subtracting one. Example: userCount 4 gives 3 participants and
          // numberOfNames 3, so the label shows two names plus "others"; userCount 2 gives one
          // participant and the single-name message.
          TelephonyManager.getInstance(project).userCount.view(lifetime) { lf: Lifetime, userCount: Int ->
            val numberOfParticipants = userCount - 1
            if (numberOfParticipants > 0) {
              val userManager = UserManager.getInstance(project)
              val userNames = mutableListOf<String>()
              // up to NAMES_LIMIT_IN_HEADER names, followed by an "others" entry when there are more participants
              val numberOfNames = if (numberOfParticipants <= NAMES_LIMIT_IN_HEADER) numberOfParticipants else NAMES_LIMIT_IN_HEADER + 1
              for (user in userManager.users) {
                // whenTrue fires each time this user's isJoinedToCall becomes true while lf lives,
                // so names build up in join order.
                userManager.getUserProperties(user)?.telephonyProperty?.value?.isJoinedToCall?.whenTrue(lf) {
                  // Once the "others" entry has been added, later joins change nothing.
                  if (userNames.size > NAMES_LIMIT_IN_HEADER) return@whenTrue
                  if (userNames.size == NAMES_LIMIT_IN_HEADER) {
                    userNames.add(CodeWithMeCommonBundle.message("call.dialog.others"))
                  }
                  else {
                    userNames.add(user.name)
                  }
                  // The label is written only when the list reaches its target size; until then it
                  // keeps its previous text.
                  if (userNames.size == numberOfNames) {
                    val users = userNames.dropLast(1).joinToString(", ")
                    val lastUser = userNames.last()

                    // users is blank when the list holds one entry, which selects the single-name
                    // message.
                    val text =
                      if (users.isBlank()) CodeWithMeCommonBundle.message("call.dialog.one.content", lastUser)
                      else CodeWithMeCommonBundle.message("call.dialog.content", users, lastUser)

                    label.text = text
                  }
                }
              }
            }
            else {
              label.text = CodeWithMeCommonBundle.message("call.dialog.content.no.participants")
            }
          }
          add(label)

          val action = object : AnAction(
            CodeWithMeCommonBundle.message("call.dialog.hide.text"),
            null,
            AllIcons.General.Remove
          ) {
            override fun actionPerformed(e: AnActionEvent) {
              // The hide button takes the same path as closing the dialog, including detaching the
              // component and the camera notification.
              this@TelephonyDialog.doCancelAction()
            }
          }
          val actionButton = ActionButton(
            action, action.templatePresentation.clone(), "unknown", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE)
          actionButton.border = JBUI.Borders.empty(JBUI.CurrentTheme.ToolWindow.headerToolbarLeftRightInsets())
          add(actionButton, BorderLayout.EAST)

          border = JBUI.Borders.empty(6, 0)
        }
      }
    }

    /**
     * doCancelAction removes this component from the dialog's hierarchy before the dialog is
     * disposed.
     */
    override fun createCenterPanel(): JComponent {
      return session.component
    }
  }
}
