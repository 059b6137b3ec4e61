package com.intellij.cwm.plugin.common.telephony

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.serviceIfCreated
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.util.lifetime.isAlive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.jetbrains.ide.HttpRequestHandler

data class JitsiEvent(val event: String, val parameters: JitsiEventParameters)

data class JitsiEventParameters(val message: String? = null, val trackType: String? = null, val trackState: Boolean? = null)

/**
 * The call page's channel to the IDE, on the built-in server at [PATH]: the page posts its events, which go to the call
 * session of each open project, and fetches the commands the IDE queued for it.
 */
class TelephonyRequestsHandler : HttpRequestHandler() {
  companion object {
    // POST {"event": "<kind of DELIVERIES>", "parameters": {"message": "..", "trackType": "camera|microphone|desktop", "trackState": true}}; GET answers the queued commands, e.g. ["toggleMicrophone","hangup"], and clears them.
    const val PATH = "/api/telephony"
    private val LOG = logger<TelephonyRequestsHandler>()
    /**
     * One queue for the whole IDE, shared by every project and guarded by synchronizing on the
     * list itself.
     */
    private val commands = ArrayList<String>()

    private val DELIVERIES: Map<String, (TelephonySession, JitsiEvent) -> Unit> = mapOf(
      "conferenceJoined" to { session, event -> session.onConferenceJoinedHandler(event) },
      "trackType" to { session, event -> session.trackTypeHandler(event.parameters) },
      // the message is the chat message's JSON: {"text": "..", "nick": ".."}
      "messageReceived" to { session, event -> session.onMessageReceivedNotificationHandler(event.parameters.message.orEmpty()) },
      "conferenceLeft" to { session, _ -> session.onConferenceLeaveHandler() },
      "conferenceUnloaded" to { session, _ -> session.onConferenceUnloadedHandler() },
      "permissionsPrompt" to { session, event -> session.onPermissionsPromptHandler(event.parameters) },
    )

    fun sendToggleMicrophoneEvent() = send("toggleMicrophone")
    fun sendToggleCameraEvent() = send("toggleCamera")
    fun sendToggleScreenSharingEvent() = send("toggleScreenSharing")
    fun sendHangupEvent() = send("hangup")

    private fun send(command: String) {
      synchronized(commands) { commands.add(command) }
      TelephonySession.TELEPHONY_LOG.info("command queued for the call page: $command")
    }

    /**
     * Copies and clears under one lock, so each command goes out in exactly one GET answer.
     */
    private fun takeCommands(): List<String> = synchronized(commands) { commands.toList().also { commands.clear() } }

    /** Throws IllegalStateException when [body] is not an event object of a known kind. */
    fun parseEvent(body: String): JitsiEvent {
      val tree = Json.Default.parseToJsonElement(body) as? JsonObject ?: error("Json Object is expected")
      // Only kinds in DELIVERIES pass, which lets process look the handler up with getValue.
      val kind = (tree["event"] as? JsonPrimitive)?.content?.takeIf { it in DELIVERIES } ?: error("unknown event: ${tree["event"]}")
      // Missing parameters count as empty, and a non-object is rejected.
      val parameters = tree["parameters"]?.let { it as? JsonObject ?: error("parameters must be an object") } ?: emptyMap()
      // a message given as a JSON object (the chat message) is taken as its JSON text
      val message = parameters["message"]?.let { (it as? JsonPrimitive)?.content ?: it.toString() }
      // Only the exact strings true or false, bare or quoted, are accepted.
      val trackState = parameters["trackState"]?.let { (it as? JsonPrimitive)?.content?.toBooleanStrictOrNull() ?: error("trackState must be true or false") }
      if (kind == "trackType" && trackState == null) error("trackState is expected")
      return JitsiEvent(kind, JitsiEventParameters(message, (parameters["trackType"] as? JsonPrimitive)?.content, trackState))
    }
  }

  override fun isSupported(method: String, path: String) = path == PATH && (method == "GET" || method == "POST")

  override fun process(method: String, path: String, body: String): Response {
    // Commands are fixed names without quotes, so quoting each one gives a JSON array; an empty
    // queue answers [].
    if (method == "GET") return Response(200, takeCommands().joinToString(",", "[", "]") { "\"$it\"" })

    val event = try {
      parseEvent(body)
    }
    catch (e: IllegalStateException) {
      LOG.warn("Call page event dropped: ${e.message}")
      // Double quotes become single ones so the body stays one JSON string.
      return Response(400, "\"${e.message?.replace("\"", "'")}\"")
    }
    // Sessions are gathered now, from every open project whose manager already exists.
    val sessions = ProjectManager.getInstance().openProjects.mapNotNull { it.serviceIfCreated<TelephonyManager>()?.session }
    if (sessions.isEmpty()) return Response(404, "\"no call session\"")
    TelephonySession.TELEPHONY_LOG.info("call page event: $event")
    ApplicationManager.getApplication().invokeLater {
      // Delivered later on the UI thread, skipping any session whose lifetime ended meanwhile.
      sessions.filter { it.lifetime.isAlive }.forEach { DELIVERIES.getValue(event.event)(it, event) }
    }
    // A 200 answer means queued, not handled.
    return Response(200)
  }
}
