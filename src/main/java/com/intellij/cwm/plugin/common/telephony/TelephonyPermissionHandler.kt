/*
 * Answers media capture requests from the embedded page. It grants every requested kind except
 * desktop audio, which it drops when desktop video is also asked for. It logs the requested flags
 * and the resulting flags, then passes the adjusted mask to the callback, so this handler never
 * refuses a request outright beyond that one bit.
 */
package com.intellij.cwm.plugin.common.telephony

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefMediaAccessCallback
import org.cef.handler.CefPermissionHandler

class TelephonyPermissionHandler : CefPermissionHandler {
  override fun onRequestMediaAccessPermission(
    browser: CefBrowser?,
    frame: CefFrame?,
    requestingUrl: String?,
    requestedPermissions: Int,
    callback: CefMediaAccessCallback,
  ): Boolean {
    // permission bits: 1 device audio, 2 device video, 4 desktop audio, 8 desktop video
    var permission = requestedPermissions

    val desktopAudioCapturePermission =
      (permission and 4) != 0
    val desktopVideoCapturePermission =
      (permission and 8) != 0
    val deviceAudioCapturePermission =
      (permission and 1) != 0
    val deviceVideoCapturePermission =
      (permission and 2) != 0

    TelephonySession.TELEPHONY_LOG.info(
      "Requested permissions:\n" +
        "desktopAudioCapturePermission: $desktopAudioCapturePermission\n" +
        "desktopVideoCapturePermission: $desktopVideoCapturePermission\n" +
        "deviceAudioCapturePermission: $deviceAudioCapturePermission\n" +
        "deviceVideoCapturePermission: $deviceVideoCapturePermission"
    )
    // desktop audio is dropped when both desktop audio and video are requested
    if (desktopAudioCapturePermission && desktopVideoCapturePermission) {
      // Clears only bit 4 and keeps the rest. A request of 13 (device audio plus both desktop
      // kinds) becomes 9, and 12 becomes 8. A request of 4 on its own skips this branch and stays
      // 4.
      permission = permission and 4.inv()
    }

    val desktopAudioCapturePermission2 =
      (permission and 4) != 0
    val desktopVideoCapturePermission2 =
      (permission and 8) != 0
    val deviceAudioCapturePermission2 =
      (permission and 1) != 0
    val deviceVideoCapturePermission2 =
      (permission and 2) != 0
    TelephonySession.LOG.info(
      "Result permissions:\n" +
        "desktopAudioCapturePermission2: $desktopAudioCapturePermission2\n" +
        "desktopVideoCapturePermission2: $desktopVideoCapturePermission2\n" +
        "deviceAudioCapturePermission2: $deviceAudioCapturePermission2\n" +
        "deviceVideoCapturePermission2: $deviceVideoCapturePermission2"
    )

    // Grants exactly the bits left in the mask, and returning true tells CEF the request is
    // handled here.
    callback.Continue(permission)
    return true
  }
}
