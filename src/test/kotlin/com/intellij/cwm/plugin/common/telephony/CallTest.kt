/*
 * Tests the call integration: a call session held by TelephonyManager, a call page that talks to
 * the IDE through the built-in server's /api/telephony handler, and the actions and tool-window
 * tab tied to that session. The page's side is imitated by page, which posts JSON events or, with
 * no body, fetches the commands queued for the page. Each request is followed by StandIn.flush, so
 * its effects are visible to the assertions. The old UI opens the call session as soon as the
 * session starts, while the new UI waits for JoinCallAction, and newUi restores the new UI after
 * every test.
 */
package com.intellij.cwm.plugin.common.telephony

import com.intellij.cwm.plugin.common.StandIn
import com.intellij.cwm.plugin.common.toolWindow.CodeWithMeToolWindowFactory
import com.intellij.internal.statistic.UsageLog
import com.intellij.notification.impl.NotificationsManagerImpl
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.WindowManager
import java.awt.Dimension
import java.util.logging.Handler
import java.util.logging.LogRecord
import javax.swing.JPanel
import java.net.HttpURLConnection
import java.net.URI
import com.jetbrains.rd.util.lifetime.isAlive
import org.jetbrains.ide.BuiltInServerManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class CallTest {
  /**
   * The fragment carries the local display name the call page uses; the chat test passes its own
   * URL with another name.
   */
  private val room = "https://meet.example.com/room#userInfo.displayName=%22Host%22"

  /** The call page's side: [body] is posted (or, null, the queued commands fetched) at the handler's path. */
  private fun page(body: String? = null): Pair<Int, String> {
    val port = BuiltInServerManager.getInstance().port
    val connection = URI("http://127.0.0.1:$port/api/telephony").toURL().openConnection() as HttpURLConnection
    if (body != null) connection.apply { requestMethod = "POST"; doOutput = true; outputStream.use { it.write(body.toByteArray()) } }
    val code = connection.responseCode
    // Codes from 400 up are read from the error stream, and an absent stream gives an empty text.
    val text = (if (code < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes().decodeToString() }.orEmpty()
    // Queued work is drained after every request, so callers can assert on its effects right away.
    StandIn.flush(6)
    return code to text
  }

  /**
   * Builds the page's event envelope. parameters is pasted in as raw JSON, so callers pass the
   * text of a JSON object.
   */
  private fun event(kind: String, parameters: String = "{}") = page("""{"event":"$kind","parameters":$parameters}""")

  private fun track(type: String, state: Boolean) = event("trackType", """{"trackType":"$type","trackState":$state}""")

  private fun perform(action: AnAction, project: Project) = StandIn.edt {
    action.actionPerformed(AnActionEvent(StandIn.context(project), action.templatePresentation.clone(), ActionPlaces.MAIN_TOOLBAR, null, false))
  }

  /**
   * Every test ends back in the new UI, whether or not it set the old one.
   */
  @AfterEach
  fun newUi() {
    System.clearProperty("ide.experimental.ui")
  }

  @Test
  fun `old UI creates the session on start for the call tab, the statistics and the toolbars, and ending the session ends it all`() {
    System.setProperty("ide.experimental.ui", "false")
    val host = StandIn.start("Alice", callUrl = room)
    val manager = TelephonyManager.getInstance(host.project)
    val session = manager.session!!
    StandIn.flush()
    val window = ToolWindowManager.getInstance(host.project).getToolWindow(CodeWithMeToolWindowFactory.codeWithMeToolWindowID)!!
    val tabs = window.contentManager
    assertEquals("Call", tabs.contents.first().tabName)
    assertSame(tabs.contents.first(), tabs.selectedContent)
    assertTrue(window.isVisible)

    // Counts calls to updateActionsImmediately, to see that a call event refreshes toolbars.
    val toolbar = StandIn.edt {
      object : ActionToolbarImpl(ActionPlaces.MAIN_TOOLBAR, DefaultActionGroup(), true) {
        var refreshes = 0
        override fun updateActionsImmediately() { refreshes++ }
      }
    }
    val split = ActionManager.getInstance().getAction("CWMCallSplitButtonAction")
    assertFalse(StandIn.update(split, host.project).isVisible)
    event("conferenceJoined")
    assertTrue(toolbar.refreshes > 0)
    assertTrue(StandIn.update(split, host.project).isVisible)
    // The joined state is logged as a started event and, once the session ends, as a finished one.
    assertEquals("started voice.call.joined", UsageLog.events.last())

    StandIn.edt { host.endSession() }
    assertNull(manager.session)
    assertFalse(session.lifetime.isAlive)
    assertTrue(tabs.contents.none { it.tabName == "Call" })
    assertEquals("finished voice.call.joined", UsageLog.events.last())
    // With the session gone the handler answers events with 404.
    assertEquals(404, event("conferenceJoined").first)
  }

  @Test
  fun `new UI joins by JoinCallAction, the page's events set the call's state and leaving resets it`() {
    val host = StandIn.start("Alice", "Bob", callUrl = room)
    val project = host.project
    val manager = TelephonyManager.getInstance(project)
    assertNull(manager.session)
    for (id in listOf("EnableMicrophoneAction", "EnableCameraAction", "ShareScreenAction")) {
      assertFalse(StandIn.update(ActionManager.getInstance().getAction(id), project).isVisible, id)
    }
    val join = ActionManager.getInstance().getAction("JoinCallAction")
    assertTrue(StandIn.update(join, project).isVisible)
    perform(join, project)
    val session = manager.session!!

    // The message true marks the call as open in the browser, so the window action is shown but
    // disabled.
    event("conferenceJoined", """{"message":"true"}""")
    assertTrue(session.conferenceJoined.value)
    assertFalse(session.joiningCall.value)
    assertTrue(session.isCallInBrowser.value)
    val open = StandIn.update(ActionManager.getInstance().getAction("OpenCallWindowAction"), project)
    assertTrue(open.isVisible && !open.isEnabled)
    assertEquals("Call Is Open in Browser", open.text)

    for ((type, state) in listOf("camera" to session.cameraEnabled, "microphone" to session.microphoneEnabled,
                                 "desktop" to session.screenSharingEnabled)) {
      track(type, true)
      assertTrue(state.value, type)
      track(type, false)
      assertFalse(state.value, type)
    }
    assertEquals(200, track("speaker", true).first) // logged and ignored
    // A trackType event without trackState is refused with 400 and leaves the camera off.
    assertEquals(400, event("trackType", """{"trackType":"camera"}""").first)
    assertFalse(session.cameraEnabled.value)

    track("camera", true)
    track("microphone", true)
    // Leaving resets the joined and media flags and points the browser back at a URL with the
    // prejoin page enabled, so Join Call shows again.
    event("conferenceLeft")
    assertFalse(session.conferenceJoined.value || session.cameraEnabled.value || session.microphoneEnabled.value || session.isCallInBrowser.value)
    assertTrue(session.browser.cefBrowser.url.contains("config.prejoinPageEnabled=true"))
    assertTrue(StandIn.update(join, project).isVisible)
    StandIn.edt { host.endSession() }
    assertFalse(StandIn.update(join, project).isVisible)
  }

  @Test
  fun `new UI hints at Join Call when the first user is in the call, not when the next one joins`() {
    val host = StandIn.start(callUrl = room)
    val join = ActionManager.getInstance().getAction("JoinCallAction")
    val toolbar = StandIn.edt { JPanel().apply { add(ActionButton(join, join.templatePresentation.clone(), ActionPlaces.MAIN_TOOLBAR, Dimension(20, 20))) } }
    // The Join button sits in a frame registered for the project, which gives the hint a component
    // to attach to. Hints are caught from the Balloon logger.
    WindowManager.getInstance().register(host.project, object : IdeFrame { override val component = toolbar })
    val hints = ArrayList<String>()
    val balloons = java.util.logging.Logger.getLogger("#com.intellij.openapi.ui.popup.Balloon")
    val handler = object : Handler() {
      override fun publish(record: LogRecord) { hints += record.message }
      override fun flush() {}
      override fun close() {}
    }
    balloons.addHandler(handler)
    try {
      StandIn.edt { host.join("Alice") }
      assertEquals(1, hints.size)
      assertTrue(hints[0].contains("A call has started") && hints[0].contains("Alice joined the call") && hints[0].contains("[Join Call]"), hints[0])
      StandIn.edt { host.join("Bob") }
      // Bob joining a call that is already going gives no second hint.
      assertEquals(1, hints.size)
    }
    finally {
      balloons.removeHandler(handler)
    }
  }

  @Test
  fun `the page's channels, the join script ends joining and an offline page is reloaded every 5 s until it is back`() {
    val manager = TelephonyManager.getInstance(StandIn.start(callUrl = room).project)
    StandIn.edt { manager.joinCall() }
    val session = manager.session!!
    // The page's two script channels: the first reports that joining finished, the second whether
    // the page is offline.
    val (joined, offline) = session.browser.jsQueries
    joined.invoke("2.0")
    StandIn.flush()
    assertTrue(session.conferenceJoined.value && !session.joiningCall.value)

    fun reloads() = session.browser.cefBrowser.calls.count { it.startsWith("reload ") }
    // Two offline reports in a row must still give one reload. The loop waits up to 8 s for the
    // first, then 300 ms more to see that no second one follows.
    offline.invoke("true")
    offline.invoke("true")
    val end = System.currentTimeMillis() + 8000
    while (reloads() == 0 && System.currentTimeMillis() < end) Thread.sleep(50)
    Thread.sleep(300)
    assertEquals(1, reloads())
    offline.invoke("false")
    // After the page reports it is back, 5.5 s pass, longer than the 5 s period, with no further
    // reload.
    Thread.sleep(5500)
    assertEquals(1, reloads())
  }

  @Test
  fun `chat messages of others become notices, the local user's own and malformed ones are dropped`() {
    System.setProperty("ide.experimental.ui", "false")
    StandIn.start("Alice", callUrl = "https://meet.example.com/room#userInfo.displayName=%22Host%20%26%20Co%22")
    val notices = NotificationsManagerImpl.log
    val before = notices.size
    event("messageReceived", """{"message":{"text":"Hi <all>","nick":"Alice"}}""")
    assertEquals(before + 1, notices.size)
    assertEquals("Message from Alice", notices.last().first.title)
    // The markup in the message text is escaped in the notice.
    assertEquals("Hi &lt;all&gt;", notices.last().first.content)
    // The nick matches the display name from the URL, so this counts as the local user's own
    // message and is dropped. A message that is a string instead of an object, and one without a
    // nick, are dropped too.
    event("messageReceived", """{"message":{"text":"mine","nick":"Host & Co"}}""")
    event("messageReceived", """{"message":"{not json"}""")
    event("messageReceived", """{"message":{"text":"no nick"}}""")
    assertEquals(before + 1, notices.size)
    // A body that is not JSON at all is refused with 400.
    assertEquals(400, page("not json").first)
  }

  @Test
  fun `desktop audio is dropped only when both desktop bits are asked`() {
    val granted = listOf(12, 13, 15, 4, 8, 3).map { mask ->
      var result = -1
      // For each mask the handler must report the request as handled and pass the granted mask to
      // the callback.
      assertTrue(TelephonyPermissionHandler().onRequestMediaAccessPermission(null, null, null, mask) { result = it })
      result
    }
    // Only where bits 4 and 8 are both asked, in 12, 13 and 15, is bit 4 cleared, giving 8, 9 and
    // 11; 4, 8 and 3 pass unchanged.
    assertEquals(listOf(8, 9, 11, 4, 8, 3), granted)
  }

  @Test
  fun `the call button and its group queue their commands for the page, which fetches them once`() {
    System.setProperty("ide.experimental.ui", "false")
    val project = StandIn.start("Alice", callUrl = room).project
    // A first fetch empties any commands already queued, so the last fetches see only this test's
    // commands.
    page()
    event("conferenceJoined")
    val actions = ActionManager.getInstance()
    val group = (actions.getAction("CWMCallSplitButtonActionGroup") as ActionGroup).getChildren(null)
    assertEquals(listOf("EnableMicrophoneAction", "EnableCameraAction", "ShareScreenAction", "OpenCallWindowAction", "LeaveCallAction"),
                 group.map { actions.getId(it) })
    perform(actions.getAction("CWMCallSplitButtonAction"), project)
    // Indexes 1, 2 and 4 are the camera, screen-sharing and leave actions, and the split button
    // itself toggles the microphone.
    listOf(1, 2, 4).forEach { perform(group[it], project) }
    // Commands come back in the order they were queued and a fetch removes them, so the second
    // fetch gives an empty array.
    assertEquals(200 to """["toggleMicrophone","toggleCamera","toggleScreenSharing","hangup"]""", page())
    assertEquals(200 to "[]", page())
  }
}
