/*
 * Builds information notifications that all share one group id. The caller passes a display id
 * string, and DisplayId holds the known ones, to tell kinds apart within that group.
 */
package com.intellij.cwm.plugin.common

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import javax.swing.Icon

/**
 * Notifications of the session module, each with a display id that tells its kind.
 */
object CommonNotifications {
  private const val GROUP_ID = "cwm.notifications"

  enum class DisplayId(val value: String) {
    FOLLOWING_STARTED("cwm.following.started"),
    FOLLOWING_REQUEST("cwm.following.request"),
    TELEPHONY_DIALOG_HIDDEN("cwm.telephony.dialog.hidden"),
    TEXT_MESSAGE("cwm.telephony.text.message"),
    CONTROLS_HIDDEN("cwm.controls.hidden"),
  }

  /**
   * setDisplayId and setIcon each return the notification, so the chain yields the configured
   * notification itself.
   */
  fun createNotification(id: String, title: String, content: String, icon: Icon? = null): Notification =
    Notification(GROUP_ID, title, content, NotificationType.INFORMATION).setDisplayId(id).setIcon(icon)
}
