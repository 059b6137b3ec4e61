package com.intellij.cwm.plugin.common.telephony

import kotlinx.coroutines.delay

suspend fun TelephonySession.reloadOnConnectionFailure() {
    // reload the page every 5 seconds while the connection is reported as failed
    delay(5000)
    // Re-checks every 5 seconds and stops once the failure flag clears.
    while (connectionFailed.value) {
      TelephonySession.TELEPHONY_LOG.warning("isConnectionFailed: reloading")
      browser.cefBrowser.reload()
      delay(5000)
    }
}
