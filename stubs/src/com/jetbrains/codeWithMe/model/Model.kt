// Stand-in for the IDE platform's session model (stubs/): users, their properties and session states.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

data class RdUserId(val clientIdValue: String)

/** A user of the session; [colorIndex] picks the user's colours. Equal only to itself. */
class RdUserModel(val userId: RdUserId, val name: String, val colorIndex: Int) {
  override fun toString() = "RdUserModel($name, ${userId.clientIdValue})"
}

class TelephonyProperties {
  val isJoinedToCall = OptProperty<Boolean>()
  val isMicrophoneEnabled = OptProperty<Boolean>()
  val isCameraEnabled = OptProperty<Boolean>()
  val isSharingEnabled = OptProperty<Boolean>()
}

class RdUserProperties {
  val telephonyProperty = Property<TelephonyProperties?>(null)
}

class RemoteCaretData(
  val userInfo: RdUserModel,
  val visible: Boolean,
  val popupId: String?,
  val forPreview: Boolean,
  val caretPosVirtualDelta: Int,
  val caretLogPosLeansForward: Boolean,
)

enum class CWMSessionStatus { FREE_SESSION, FREE_SESSION_STOPPED, EXPIRED }

enum class GuestTerminationReason { SHUTDOWN, FREE_SESSION_ENDED, EXIT, ERROR }
