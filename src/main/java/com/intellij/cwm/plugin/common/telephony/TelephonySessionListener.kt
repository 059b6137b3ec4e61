/*
 * Project-level message bus topic that announces each new telephony session together with a
 * Lifetime.
 */
package com.intellij.cwm.plugin.common.telephony

import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.Lifetime

interface TelephonySessionListener {
  companion object {
    /**
     * NONE keeps broadcasts on the bus they are published to instead of forwarding them to parent
     * or child buses.
     */
    @Topic.ProjectLevel
    var TOPIC: Topic<TelephonySessionListener> = Topic(TelephonySessionListener::class.java, Topic.BroadcastDirection.NONE, true)
  }

  fun telephonySessionCreated(lifetime: Lifetime, session: TelephonySession) {}
}
