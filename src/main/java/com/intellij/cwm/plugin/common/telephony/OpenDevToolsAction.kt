/*
 * Provides a developer action that is visible only while a telephony session exists. Performing it
 * first opens the call window, in the tool window or a dialog, and then asks the session to open
 * its dev tools.
 */
package com.intellij.cwm.plugin.common.telephony

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceIfCreated
import com.intellij.openapi.project.DumbAware

internal class OpenDevToolsAction : AnAction(), DumbAware, ActionRemoteBehaviorSpecification.Frontend {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val session = e.project?.serviceIfCreated<TelephonyManager>()?.session
    e.presentation.isEnabledAndVisible = session != null
    e.presentation.text = "Telephony dev tools"
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Unlike update, this creates TelephonyManager if needed; with no session, the call window may
    // still open, but no dev tools do.
    val session = e.project?.service<TelephonyManager>()?.session
    e.project?.let { OpenCallWindowAction.openCallWindow(it) }
    session?.openDevTools()
  }
}
