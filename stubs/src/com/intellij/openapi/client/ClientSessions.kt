// Stand-in for the IDE platform (stubs/): the sessions of connected clients.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.Application

class ClientAppSession(val clientId: ClientId, val isController: Boolean)

object ClientSessionsManager {
  private val sessions = HashMap<ClientId, ClientAppSession>()

  @Synchronized
  fun getAppSession(clientId: ClientId): ClientAppSession? = sessions[clientId]

  @Synchronized
  fun register(session: ClientAppSession) {
    sessions[session.clientId] = session
  }
}

object ClientSessionsUtil {
  @Suppress("UNUSED_PARAMETER")
  fun session(application: Application, clientId: ClientId): ClientAppSession =
    ClientSessionsManager.getAppSession(clientId) ?: ClientAppSession(clientId, clientId == ClientId.ownerId)
}
