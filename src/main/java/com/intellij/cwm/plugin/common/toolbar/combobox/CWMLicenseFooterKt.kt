/*
 * Keeps a license footer in step with the connection status and the user manager. Changes to
 * either the session-enabled flag or the session status recompute footer visibility and repack the
 * window. A status change also rewrites the description: a live countdown for free sessions, an
 * expiry message, or empty text. formatDuration renders the countdown as HH:MM HTML, coloured when
 * time is short.
 */
package com.intellij.cwm.plugin.common.toolbar.combobox

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.connection.CwmConnectionStatusService
import com.intellij.cwm.plugin.common.toolbar.CWMPopupHandler
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.ColorUtil
import com.intellij.ui.ComponentUtil
import com.intellij.util.ui.NamedColorUtil
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.CWMSessionStatus
import com.jetbrains.rd.util.lifetime.Lifetime
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.math.abs

fun registerFooter(licenseFooter: CWMLicenseFooter, statusService: CwmConnectionStatusService, userManager: UserManager, lifetime: Lifetime) {
  userManager.sessionEnabled.view(lifetime) { _, _ -> updateLicenseFooter(statusService, licenseFooter, userManager) }
  statusService.sessionStatus.view(lifetime) { lt, value ->
    updateLicenseFooter(statusService, licenseFooter, userManager)
    licenseFooter.description.text = when (value) {
      CWMSessionStatus.FREE_SESSION, CWMSessionStatus.FREE_SESSION_STOPPED -> {
        // Subscribing with the per-value lifetime lt drops this timer listener when the status
        // changes again, so listeners do not pile up across status changes.
        statusService.freeSessionRemainingTimeMs.advise(lt) { licenseFooter.description.text = statusService.getTimerText() }
        statusService.getTimerText()
      }

      CWMSessionStatus.EXPIRED -> {
        CodeWithMeCommonBundle.message("license.expired", "#${ColorUtil.toHex(NamedColorUtil.getErrorForeground())}")
      }

      else -> ""
    }
  }
}

private fun updateLicenseFooter(statusService: CwmConnectionStatusService, licenseFooter: CWMLicenseFooter, userManager: UserManager) {
  val status = statusService.sessionStatus.value
  // The footer is visible only in free-session states while the session is enabled; every other
  // status hides it.
  licenseFooter.panel.isVisible = when (status) {
    CWMSessionStatus.FREE_SESSION, CWMSessionStatus.FREE_SESSION_STOPPED -> {
      licenseFooter.buyButton.text = CodeWithMeCommonBundle.message("license.buy")
      userManager.sessionEnabled.value
    }

    else -> false
  }

  // Repacks the enclosing window, if there is one, so its size follows the footer's visibility
  // change.
  ComponentUtil.getWindow(licenseFooter.panel)?.pack()
}

private fun CwmConnectionStatusService.getTimerText(): String =
  freeSessionRemainingTimeMs.value?.let { formatDuration(this, Duration.ofMillis(it)) } ?: ""

@NlsSafe
private fun formatDuration(statusService: CwmConnectionStatusService, duration: Duration): String {
  val totalSeconds = duration.seconds
  // The magnitude is formatted, and an overrun gets its minus sign at the end.
  val seconds = abs(totalSeconds)
  val gray = "#" + ColorUtil.toHex(UIUtil.getLabelDisabledForeground())
  val hours = seconds / TimeUnit.HOURS.toSeconds(1)
  // For 3725 s, hours = 1 and minutes = 125 / 60 = 2, giving "01:02"; leftover seconds are
  // dropped.
  val minutes = seconds % TimeUnit.HOURS.toSeconds(1) / TimeUnit.MINUTES.toSeconds(1)
  var timer = String.format("%02d:%02d", hours, minutes)
  // The whole remaining time is compared, so 2:03 left with a 5-minute threshold is not a warning.
  if (seconds <= TimeUnit.MINUTES.toSeconds(statusService.freeSessionMinutesBeforeWarning.toLong())) {
    timer = "<font color=#${ColorUtil.toHex(NamedColorUtil.getErrorForeground())}>$timer</font>"
  }
  val linkText = if (CWMPopupHandler.showNewStartSessionPopup)
    CodeWithMeCommonBundle.message("license.free.time.left.new.ui", timer)
  else
    CodeWithMeCommonBundle.message("license.free.time.left", timer, gray)
  // For -125 s the result is "-" followed by the message with "00:02" in error colour.
  return if (totalSeconds < 0) "-$linkText" else linkText
}
