/*
 * Brings the port forwarding tab of the "Code With Me" tool window to the front for the event's
 * project, then records in usage statistics that it was opened from the host.
 */
package com.intellij.cwm.plugin.common.portForwarding

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.toolbar.CWMAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector

class OpenPortForwardingToolwindowAction : CWMAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Code With Me") ?: return
    val contentManager = toolWindow.contentManager
    // The tab is matched by its localized title, the same bundle message
    // PortForwardingToolWindowManager gives its content; if the project, window or tab is missing,
    // the action quietly does nothing.
    val contentPortForwarding = contentManager.contents
      .firstOrNull { it.tabName == CodeWithMeCommonBundle.message("portForwarding.portsTabName") } ?: return
    contentManager.setSelectedContent(contentPortForwarding)
    toolWindow.show()
    CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onShowPortForwardingWindowFromHost(e.project)
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
