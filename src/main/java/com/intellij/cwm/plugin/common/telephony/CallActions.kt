/*
 * Actions for the running call. Each call action reads the project's TelephonySession through
 * TelephonyManager, but only if that service was already created, and shows itself only while a
 * session exists. Its text comes from a message key and a session flag, and a click goes to the
 * subclass's perform. JoinCallAction instead asks the manager whether a call can be joined.
 */
package com.intellij.cwm.plugin.common.telephony

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.serviceIfCreated
import com.intellij.openapi.project.DumbAware
import com.jetbrains.rd.util.reactive.Property

// The call's actions (ids = class names): JoinCallAction on the toolbar; the call button's group "CWMCallSplitButtonActionGroup" holds
// EnableMicrophoneAction, EnableCameraAction, ShareScreenAction, OpenCallWindowAction and LeaveCallAction.

private val AnActionEvent.callSession: TelephonySession? get() = project?.serviceIfCreated<TelephonyManager>()?.session

/** An action of a running call; a toggle's text says what a click does, from the [state] of the session. */
abstract class CallAction(private val key: String, private val state: (TelephonySession) -> Property<Boolean>?) : AnAction(), DumbAware {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val session = e.callSession
    e.presentation.isEnabledAndVisible = session != null
    val on = session?.let(state)?.value
    // With no flag the text key is key.text; while the flag is on it is key.off.text, and while it
    // is off key.on.text. For example, action.EnableCameraAction.off.text is used while the camera
    // is on.
    e.presentation.text = CodeWithMeCommonBundle.message(if (on == null) "$key.text" else if (on) "$key.off.text" else "$key.on.text")
  }

  override fun actionPerformed(e: AnActionEvent) {
    // If the session is gone by the time of the click, nothing happens.
    e.callSession?.let(::perform)
  }

  abstract fun perform(session: TelephonySession)
}

class EnableMicrophoneAction : CallAction("action.EnableMicrophoneAction", { it.microphoneEnabled }) {
  override fun update(e: AnActionEvent) {
    super.update(e)
    // With no session or an unknown flag, the off icon is shown.
    e.presentation.icon = if (e.callSession?.microphoneEnabled?.value == true) AllIcons.CodeWithMe.CwmMicOn else AllIcons.CodeWithMe.CwmMicOff
  }

  override fun perform(session: TelephonySession) = session.toggleMicrophone()
}

class EnableCameraAction : CallAction("action.EnableCameraAction", { it.cameraEnabled }) {
  override fun perform(session: TelephonySession) = session.toggleCamera()
}

class ShareScreenAction : CallAction("action.ShareScreenAction", { it.screenSharingEnabled }) {
  override fun perform(session: TelephonySession) = session.toggleScreenSharing()
}

/**
 * The state function returns null, so this action always uses its plain .text message.
 */
class LeaveCallAction : CallAction("action.LeaveCallAction", { null }) {
  override fun perform(session: TelephonySession) = session.joinConference(false)
}

class JoinCallAction : AnAction(CodeWithMeCommonBundle.message("action.JoinCallAction.text")), DumbAware {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // Unlike the call actions, this uses getService rather than serviceIfCreated. A missing
    // project or a false canJoinCall hides the action.
    e.presentation.isEnabledAndVisible = e.project?.getService(TelephonyManager::class.java)?.canJoinCall() == true
  }

  override fun actionPerformed(e: AnActionEvent) {
    e.project?.let { TelephonyManager.getInstance(it).joinCall() }
  }
}
