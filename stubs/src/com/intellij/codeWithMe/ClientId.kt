// Stand-in for the IDE platform (stubs/): the id of the client (host or guest) a piece of work runs for.
package com.intellij.codeWithMe

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

data class ClientId(val value: String) {
  companion object {
    /** The host's own id; work runs under it unless a guest's id is set explicitly. */
    val defaultLocalId: ClientId = ClientId("Host")
    val ownerId: ClientId get() = defaultLocalId

    private val current = ThreadLocal<ClientId?>()

    val localId: ClientId get() = current.get() ?: defaultLocalId
    /**
     * Never null here, unlike the platform's: an unset id gives the host.
     */
    val currentOrNull: ClientId? get() = current.get() ?: defaultLocalId
    val isCurrentlyUnderLocalId: Boolean get() = localId == defaultLocalId

    val ClientId.isLocal: Boolean get() = this == defaultLocalId

    fun <T> withExplicitClientId(clientId: ClientId?, action: () -> T): T {
      val previous = current.get()
      current.set(clientId)
      try {
        return action()
      }
      finally {
        current.set(previous)
      }
    }
  }

  override fun toString() = value
}

class ClientIdContextElement(val clientId: ClientId) : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<ClientIdContextElement>
}

fun ClientId.asContextElement(): CoroutineContext = ClientIdContextElement(this)
