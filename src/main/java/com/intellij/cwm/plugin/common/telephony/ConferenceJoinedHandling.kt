/*
 * Records a joined conference, and marks the call as in-browser when the event message parses as
 * true.
 */
package com.intellij.cwm.plugin.common.telephony

fun TelephonySession.handleConferenceJoined(parsedJitsiEvent: JitsiEvent) {
  if (parsedJitsiEvent.parameters.message.toBoolean()) {
    isCallInBrowser.set(true)
  }
  conferenceJoined.set(true)
  joiningCall.set(false)
}
