/*
 * Opens the call window only when the call is not running in the browser.
 */
package com.intellij.cwm.plugin.common.telephony

fun TelephonySession.openCallWindowIfNotInBrowser() {
  if (!isCallInBrowser.value) {
    OpenCallWindowAction.openCallWindow(project)
  }
}
