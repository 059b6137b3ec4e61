/*
 * Turns telephony session state into IDE usage activities. For each of camera, microphone,
 * conference and screen sharing, a structured activity starts when the flag becomes true. It
 * finishes when the flag turns false again or the session lifetime ends. Each true period yields
 * its own activity, so toggling a flag repeatedly records several activities.
 */
package com.intellij.cwm.plugin.common.statistics

import com.intellij.cwm.plugin.common.telephony.TelephonySession
import com.intellij.cwm.plugin.common.telephony.TelephonySessionListener
import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.whenTrue

class TelephonySessionStatisticsListener(val project: Project) : TelephonySessionListener {
  override fun telephonySessionCreated(lifetime: Lifetime, session: TelephonySession) {
    session.cameraEnabled.whenTrue(lifetime) { lt ->
      statisticsHandler(lt, CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.CAMERA_ENABLED)
    }

    session.microphoneEnabled.whenTrue(lifetime) { lt ->
      statisticsHandler(lt, CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.MICROPHONE_ENABLED)
    }

    session.conferenceJoined.whenTrue(lifetime) { lt ->
      statisticsHandler(lt, CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.VOICE_CALL_JOINED)
    }

    session.screenSharingEnabled.whenTrue(lifetime) { lt ->
      statisticsHandler(lt, CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.SCREEN_SHARING_ENABLED)
    }
  }

  /**
   * bracketIfAlive runs open only while the lifetime is alive and runs close when it terminates.
   * The local variable carries the started activity from the open callback to the close callback.
   */
  private fun statisticsHandler(lifetime: Lifetime, activityDefinition: IdeActivityDefinition) {
    var activity: StructuredIdeActivity? = null
    // A null activity at close is logged as a warning instead of failing, and finishing is then
    // skipped.
    lifetime.bracketIfAlive(open = {
                              activity = activityDefinition.started(project)
                            }, close = {
                              activity
                                ?: logger.warn("Cwm telephony statistics has issue. Statistics activity is 'null'.")
                              activity?.finished()
                            })
  }

  companion object {
    private val logger: Logger = logger<TelephonySessionStatisticsListener>()
  }
}
