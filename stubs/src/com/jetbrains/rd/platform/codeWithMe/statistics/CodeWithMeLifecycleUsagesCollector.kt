// Stand-in for the IDE platform's session usage collector (stubs/): events go to the in-memory usage log.
package com.jetbrains.rd.platform.codeWithMe.statistics

import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.UsageLog
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel

object CodeWithMeLifecycleUsagesCollector {
  object CodeWithMeLifecycleLogger {
    val CAMERA_ENABLED = IdeActivityDefinition("camera.enabled")
    val MICROPHONE_ENABLED = IdeActivityDefinition("microphone.enabled")
    val VOICE_CALL_JOINED = IdeActivityDefinition("voice.call.joined")
    val SCREEN_SHARING_ENABLED = IdeActivityDefinition("screen.sharing.enabled")

    fun onCircleLeftClickStart(user: RdUserModel) = UsageLog.record("circle.left.click.start ${user.name}")
    fun onCircleLeftClickStop(user: RdUserModel) = UsageLog.record("circle.left.click.stop ${user.name}")
    fun onCircleRightClick(user: RdUserModel) = UsageLog.record("circle.right.click ${user.name}")
    fun onEditorFollowingLabelStop(user: RdUserModel) = UsageLog.record("editor.following.label.stop ${user.name}")
    fun onEditorFollowingLabelResume(user: RdUserModel) = UsageLog.record("editor.following.label.resume ${user.name}")
    fun onShowPortForwardingWindowFromHost(project: Project?) = UsageLog.record("show.port.forwarding.window ${project?.name}")
    fun onShowCallWindowFromHost(project: Project?) = UsageLog.record("show.call.window ${project?.name}")
  }
}
