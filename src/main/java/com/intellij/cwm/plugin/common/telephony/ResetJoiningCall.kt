/*
 * While a join is pending, treats the conference as joined and clears the pending flag.
 */
package com.intellij.cwm.plugin.common.telephony

fun TelephonySession.resetJoiningCall() {
  if (joiningCall.value) {
    conferenceJoined.set(true)
    joiningCall.set(false)
  }
}
