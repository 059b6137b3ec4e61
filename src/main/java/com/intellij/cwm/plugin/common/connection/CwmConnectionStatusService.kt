/*
 * Holds application-wide reactive state for a Code With Me connection: the session status, the
 * remaining free-session time, a company name and a signal carrying why the host terminated the
 * client. Consumers read or advise these properties and the signal. The constructor only attaches
 * logging handlers, so each status change, remaining-time update and termination is written to the
 * log.
 */
package com.intellij.cwm.plugin.common.connection

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.codeWithMe.model.CWMSessionStatus
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import java.time.Duration

@Service(Service.Level.APP)
class CwmConnectionStatusService : LifetimedService() {
  companion object {
    private val LOG: Logger = Logger.getInstance(CwmConnectionStatusService::class.java)
    fun getInstance(): CwmConnectionStatusService = ApplicationManager.getApplication().service()
  }

  val freeSessionMinutesBeforeWarning: Int = 5

  val sessionStatus: Property<CWMSessionStatus?> = Property(null)
  val freeSessionRemainingTimeMs: Property<Long?> = Property(null)

  val companyName: Property<String?> = Property(null)
  val terminateClient: Signal<GuestTerminationReasonsData> = Signal()

  init {
    // The handlers are bound to a lifetime nested in the service lifetime, so they are removed
    // when the service's lifetime ends.
    val serviceNested = serviceLifetime.createNested()
    sessionStatus.advise(serviceNested) {
      LOG.info("Session status: $it")
    }

    freeSessionRemainingTimeMs.advise(serviceNested) {
      // toMinutes truncates, so 125000 ms is logged as 2 min; a null value prints null for both
      // parts.
      LOG.info("Free session remaining time: ${it ?: "null"} ms (${it?.let { ms -> Duration.ofMillis(ms).toMinutes() } ?: "null"} min)")
    }

    terminateClient.advise(serviceNested) { clientTerminationData ->
      LOG.info("Client has been terminated by host. Reason: ${clientTerminationData.reason}, message: ${clientTerminationData.message}")
    }
  }
}
