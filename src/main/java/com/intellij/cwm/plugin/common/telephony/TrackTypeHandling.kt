/*
 * Maps a Jitsi track event onto the session's camera, microphone or screen-sharing flag, and logs
 * unknown track types.
 */
package com.intellij.cwm.plugin.common.telephony

fun TelephonySession.handleTrackType(jitsiEventParameters: JitsiEventParameters) {
  // For the three known types, a null trackState throws; unknown types only log a warning.
  when (jitsiEventParameters.trackType) {
    "camera" ->  cameraEnabled.set(jitsiEventParameters.trackState!!)
    "microphone" ->  microphoneEnabled.set(jitsiEventParameters.trackState!!)
    "desktop" ->  screenSharingEnabled.set(jitsiEventParameters.trackState!!)
    else -> TelephonySession.LOG.warn("Unknown track type received: ${jitsiEventParameters.trackType}")
  }
}
