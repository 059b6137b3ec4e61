package com.intellij.cwm.plugin.common.connection

import com.intellij.platform.split.connection.SessionEndedReason
import com.jetbrains.codeWithMe.model.GuestTerminationReason

/**
 * @param message - Describes reason for session termination.
 */
data class CodeWithMeSessionTerminationReasonsData(val reason: SessionEndedReason,
                                                   val message: String? = null) {
  /**
   * Converts the host-side end reason into the form sent to the guest, keeping the message
   * unchanged.
   */
  fun toGuestTerminationReasonsData(): GuestTerminationReasonsData {
    // maps the session end reason to the matching guest termination reason
    val guestTerminationReason = when (reason) {
      SessionEndedReason.ManualTermination -> GuestTerminationReason.SHUTDOWN
      SessionEndedReason.License -> GuestTerminationReason.FREE_SESSION_ENDED
      SessionEndedReason.ProjectClosing -> GuestTerminationReason.EXIT
      SessionEndedReason.ServerConnectionError -> GuestTerminationReason.ERROR
    }
    return GuestTerminationReasonsData(guestTerminationReason, message)
  }
}
