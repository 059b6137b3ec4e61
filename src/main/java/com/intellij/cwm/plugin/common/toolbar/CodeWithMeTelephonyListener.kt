/*
 * Refreshes all toolbars whenever a telephony session's call state changes, for as long as that
 * session lives.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.telephony.TelephonySession
import com.intellij.cwm.plugin.common.telephony.TelephonySessionListener
import com.intellij.openapi.rd.util.launchOnUi
import com.jetbrains.rd.util.lifetime.Lifetime

internal class CodeWithMeTelephonyListener : TelephonySessionListener {
  override fun telephonySessionCreated(lifetime: Lifetime, session: TelephonySession) {
    // Runs on the UI thread, and every subscription below ends with the session lifetime.
    lifetime.launchOnUi {
      // Does an initial refresh, then one more on each change of any of the five session
      // properties.
      updateAllToolbars(lifetime)
      session.conferenceJoined.advise(lifetime) {
        updateAllToolbars(lifetime)
      }
      session.microphoneEnabled.advise(lifetime) {
        updateAllToolbars(lifetime)
      }
      session.cameraEnabled.advise(lifetime) {
        updateAllToolbars(lifetime)
      }
      session.screenSharingEnabled.advise(lifetime) {
        updateAllToolbars(lifetime)
      }
      session.joiningCall.advise(lifetime) {
        updateAllToolbars(lifetime)
      }
    }
  }
}
