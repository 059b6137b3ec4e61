/*
 * Hosts a video call room in an embedded Chromium browser and mirrors the call's state into
 * reactive properties that the IDE UI observes. The constructor builds the room URL, creates the
 * browser, registers CEF handlers and wires two JavaScript queries. One query runs after every
 * page load, and the other is polled every 300 ms to detect an offline page. Event handlers called
 * from outside, for chat, leave, unload, join and track events, update the shared properties on
 * the UI thread through the lifetime's coroutine scope. Everything is bound to the given lifetime,
 * whose termination disposes the browser and stops the polling.
 */
package com.intellij.cwm.plugin.common.telephony

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.CommonNotifications
import com.intellij.cwm.plugin.common.toolbar.CWMCallSplitButtonAction
import com.intellij.cwm.plugin.common.toolbar.CWMShowPopupAction
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.util.launchBackground
import com.intellij.openapi.rd.util.launchIOBackground
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.openapi.ui.DoNotAskOption
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.remoteDev.util.onTerminationOrNow
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.GotItComponentBuilder
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.jcef.JBCefBrowser
import com.intellij.ui.jcef.JBCefBrowserBase
import com.intellij.ui.jcef.JBCefBrowserBuilder
import com.intellij.ui.jcef.JBCefJSQuery
import com.intellij.util.fragmentParameters
import com.intellij.util.newURIWithFragmentParameters
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.throwIfNotAlive
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.whenTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefDisplayHandler
import org.cef.handler.CefLifeSpanHandlerAdapter
import org.cef.handler.CefLoadHandlerAdapter
import org.cef.handler.CefPermissionHandler
import org.cef.network.CefRequest
import org.intellij.lang.annotations.Language
import org.jetbrains.annotations.Nls
import org.jetbrains.ide.BuiltInServerManager
import java.io.BufferedReader
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import javax.swing.JComponent

class TelephonySession(val lifetime: Lifetime, val project: Project, jitsiRoomUrlString: String) {
    /**
     * Parsing goes through URL and then URI, so a malformed string throws here, before any browser
     * is created.
     */
    val jitsiRoomUrl: URI = URL(jitsiRoomUrlString).toURI()

    internal val browser: JBCefBrowser
    private val conferenceJoinedQuery: JBCefJSQuery
    private val onOfflinePageOpened: JBCefJSQuery

    /**
     * Taken from the fragment parameter userInfo.displayName, URL-decoded and then with surrounding
     * quotes stripped. For example, %22Ann%20B%22 becomes Ann B. It is null when the parameter is
     * absent.
     */
    private val localUserName: String? = jitsiRoomUrl.fragmentParameters["userInfo.displayName"]?.let { URLDecoder.decode(it, Charsets.UTF_8).trim('"') }

    val cameraEnabled = Property(false)
    val microphoneEnabled = Property(false)
    val screenSharingEnabled = Property(false)
    val userEnabledCamera = Signal<Pair<Boolean, RdUserModel>>()
    val userEnabledSharing = Signal<Pair<Boolean, RdUserModel>>()
    val conferenceJoined = Property(false)
    val connectionFailed = Property(false)
    /**
     * Starts true because the browser begins loading the room at construction; the
     * conference-joined query handler is what calls resetJoiningCall.
     */
    val joiningCall = Property(true)
    val isCallInBrowser = Property(false)

    /**
     * Persisted application-wide under one key with a default of true, so the choice survives
     * across sessions and projects.
     */
    private var askForBrowserScreenSharing: Boolean
        get() = PropertiesComponent.getInstance().getBoolean("show.screen.sharing.in.browser.dialog", true)
        set(value) {
            PropertiesComponent.getInstance().setValue("show.screen.sharing.in.browser.dialog", value, true)
        }

    companion object {
        internal val LOG = Logger.getInstance(TelephonySession::class.java)
        internal val TELEPHONY_LOG = TelephonyLogger(TelephonySession::class.java.name)

        /**
         * The poll script searches the page's visible text for exactly this sentence, so it must
         * match the offline page's wording character for character.
         */
        @Language("text")
        private const val OFFLINE_PAGE_TEXT = "Your device may be offline or our servers may be experiencing problems"
    }

    init {
        // Passing null keeps whatever prejoin setting the original fragment carries and only
        // rewrites the port.
        val resultUrl = buildJitsiUrl(null)
        // Checked after building the URL but before creating the browser, so a dead lifetime never
        // leaves an undisposed browser behind.
        lifetime.throwIfNotAlive()
        // Off-screen rendering is forced on Unix systems other than macOS; elsewhere it depends on
        // the registry flag.
        val isOsrEnabled = Registry.`is`("ide.browser.jcef.codeWithMe.osr.enabled") || (SystemInfo.isUnix && !SystemInfo.isMac)
        browser = JBCefBrowserBuilder()
            .setUrl(resultUrl)
            .setOffScreenRendering(isOsrEnabled)
            .build()
        // If the lifetime has already ended by this point, the browser is disposed at once.
        lifetime.onTerminationOrNow { Disposer.dispose(browser) }
        conferenceJoinedQuery = JBCefJSQuery.create(browser as JBCefBrowserBase)
        onOfflinePageOpened = JBCefJSQuery.create(browser as JBCefBrowserBase)

        // Fires each time the camera turns on, but it only opens the call window once the
        // conference has been joined.
        cameraEnabled.whenTrue(lifetime) {
            if (conferenceJoined.value) {
                LOG.info("cameraEnabled - open CWM tool window...")
                lifetime.launchOnUi { openCallWindowIfNotInBrowser() }
            }
        }

        // Ignored before joining or while the call already runs in the system browser. Otherwise
        // it either toggles sharing in the embedded call and hands over to the system browser, or
        // opens the call window when the in-browser flag is off or Safari is the default browser.
        screenSharingEnabled.whenTrue(lifetime) {
            if (!conferenceJoined.value || isCallInBrowser.value) return@whenTrue
            if (Registry.`is`("ide.browser.jcef.codeWithMe.inBrowserScreenSharing.enabled") && !isSafariDefaultBrowser()) {
                toggleScreenSharing()
                startScreenSharingViaBrowser()
            }
            else {
                LOG.info("screenSharingEnabledQuery - open CWM tool window...")
                lifetime.launchOnUi { openCallWindowAlways() }
            }
        }

        // Returning null sends no response back to the page.
        conferenceJoinedQuery.addHandler { _ ->
            lifetime.launchOnUi { resetJoiningCall() }
            null
        }

        // shared by camera and screen sharing notifications, so a new one hides the previous one
        val userEnabledDisposables = SequentialLifetimes(lifetime)
        // next() ends the previous lifetime, which closes any balloon still showing, even when the
        // new event reports the camera being turned off.
        userEnabledCamera.advise(lifetime) {
            val userEnabledCameraDisposable = userEnabledDisposables.next()
            if (it.first) {
                val userName = it.second.name
                showTelephonyGotIt(userEnabledCameraDisposable, CodeWithMeCommonBundle.message("notification.video.is.shared.content", userName),
                                   CodeWithMeCommonBundle.message("notification.video.is.shared.title"))
            }
        }

        userEnabledSharing.advise(lifetime) {
            val userEnabledScreenSharingDisposable = userEnabledDisposables.next()
            if (it.first) {
                val userName = it.second.name
                showTelephonyGotIt(userEnabledScreenSharingDisposable, null, CodeWithMeCommonBundle.message("notification.screen.is.shared.title", userName))
            }
        }

        // The injected script passes the string "true" or "false". A reload is scheduled only on
        // the change from false to true, because connectionFailed is updated after this check and
        // later polls that still report offline see it already set.
        onOfflinePageOpened.addHandler { result ->
            val isConnectionFailed = result == "true"
            // Do not re-schedule if the Offline message still appears
            if (isConnectionFailed && !connectionFailed.value) {
                TELEPHONY_LOG.warning("isConnectionFailed: schedule")
                lifetime.launchBackground{
                    reloadOnConnectionFailure()
                }
            }
            connectionFailed.set(isConnectionFailed)
            null
        }

        browser.jbCefClient.also { client ->
            client.addDisplayHandler(createDisplayHandler(), browser.cefBrowser)
            client.addLoadHandler(createLoadHandler(), browser.cefBrowser)
            client.addLifeSpanHandler(createLifeSpanHandler(), browser.cefBrowser)
            client.addPermissionHandler(createPermissionHandler(), browser.cefBrowser)
            browser.cefBrowser.apply {
                // Runs on an IO thread until the lifetime ends, sending the offline check to the
                // page every 300 ms, whatever page is loaded.
                lifetime.launchIOBackground {
                    @Language("JavaScript") val jsConnectionStatePoll = """
          var isOffline = document.body.innerText.indexOf("$OFFLINE_PAGE_TEXT") >= 0;
          ${onOfflinePageOpened.inject("isOffline")};
        """.trimIndent()
                    while (lifetime.isAlive) {
                        delay(300)
                        executeJavaScript(jsConnectionStatePoll, "", 11)
                    }
                }
                // Created only after every handler and query is registered, so the first page load
                // already goes through them.
                createImmediately()
            }
        }
    }

    fun toggleMicrophone() {
        TelephonyRequestsHandler.sendToggleMicrophoneEvent()
    }

    fun toggleCamera() {
        TelephonyRequestsHandler.sendToggleCameraEvent()
    }

    fun toggleScreenSharing() {
        TelephonyRequestsHandler.sendToggleScreenSharingEvent()
    }

    fun openDevTools() {
        browser.openDevtools()
    }

    private fun hangup() {
        TelephonyRequestsHandler.sendHangupEvent()
    }

    /**
     * The order matters: the user is asked first, then the embedded call is hung up and its window
     * closed, and only then is the same room opened in the system browser with screen sharing
     * started.
     */
    fun startScreenSharingViaBrowser() {
        if (!openScreenSharingInBrowser()) return

        val jitsiRoomUrlForScreenSharing = buildJitsiUrlForScreenSharing()
        hangup()
        OpenCallWindowAction.closeCallWindow(project)
        BrowserUtil.browse(jitsiRoomUrlForScreenSharing)
    }

    private fun openScreenSharingInBrowser(): Boolean {
        // When the user earlier ticked "do not ask", this returns true without showing the dialog.
        if (!askForBrowserScreenSharing) return true

        return MessageDialogBuilder
            .okCancel(
                CodeWithMeCommonBundle.message("dialog.EnableScreenSharing.enable.in.browser.title"),
                CodeWithMeCommonBundle.message(
                    "dialog.EnableScreenSharing.enable.in.browser.message",
                ))
            .doNotAsk(object : DoNotAskOption.Adapter() {
                // The checkbox state is stored whatever button closes the dialog, so ticking it
                // and pressing Cancel still makes later calls proceed without asking.
                override fun rememberChoice(isSelected: Boolean, exitCode: Int) {
                    askForBrowserScreenSharing = !isSelected
                }
            })
            .icon(AllIcons.General.QuestionDialog)
            .ask(project)
    }

    /**
     * Returns early when already in the requested state. Joining sets joiningCall and then clicks
     * the page's join button after a fixed 3 second wait; leaving sends a hangup.
     */
    fun joinConference(join: Boolean) {
        if (conferenceJoined.value == join) return

        if (join) {
            joiningCall.set(true)
            lifetime.launchBackground {
                // it may take some time to load all elements
                // so we give them some time to appear
                delay(3000)
                browser.cefBrowser.executeJavaScript(
                    // unfortunately, we do not have Jitsi API to join here
                    // so we use a dirty hack - click on the Join button
                    "document.querySelectorAll('[data-testid=\"prejoin.joinMeeting\"]')[0].click()",
                    "",
                    1
                )
            }
        }
        else {
            hangup()
        }
    }

    fun onMessageReceivedNotificationHandler(receivedMessage: String) {
        // error() throws IllegalStateException when the root is not an object or when text or nick
        // is missing, and that case is logged and dropped. For example,
        // {"text":"a<b","nick":"Ann"} yields the message "a&lt;b" and the username "Ann".
        val (message, username) = try {
            val tree = Json.Default.parseToJsonElement(receivedMessage) as? JsonObject ?: error("Json Object is expected")
            val msg = (tree["text"] as? JsonPrimitive)?.content ?: error("empty message text")
            StringUtil.escapeXmlEntities(msg) to run {
                val nick = (tree["nick"] as? JsonPrimitive)?.content ?: error("empty message nickname")
                StringUtil.escapeXmlEntities(nick)
            }
        } catch (e: IllegalStateException) {
            LOG.warn("Failed to deserialize chat message", e)
            return
        }

        // Skips echoes of the local user's own messages by comparing against the display name
        // decoded from the URL fragment, escaped as the nick is.
        if (username != localUserName?.let { StringUtil.escapeXmlEntities(it) }) {
            val title = CodeWithMeCommonBundle.message("notification.telephonyChatMessage.title", username)
            UserNotifications.showInfoNotification(
                project,
                CommonNotifications.DisplayId.TEXT_MESSAGE.value,
                title,
                message
            )
        }
    }

    /**
     * The state reset is queued on the EDT, while openRejoinPage runs at once on the calling
     * thread, so the rejoin page may begin loading before the properties are cleared.
     */
    fun onConferenceLeaveHandler() {
        lifetime.coroutineScope.launch(Dispatchers.EDT) {
            if (isCallInBrowser.value) {
                isCallInBrowser.set(false)
            }

            conferenceJoined.set(false)
            joiningCall.set(false)
            microphoneEnabled.set(false)
            cameraEnabled.set(false)
        }
        openRejoinPage()
    }

    /**
     * Acts only when the call was marked as running in the browser; in that case it resets the
     * same properties as a leave and then loads the rejoin page.
     */
    fun onConferenceUnloadedHandler() {
        lifetime.coroutineScope.launch(Dispatchers.EDT) {
            // outside of the browser call the state is already reset by onConferenceLeaveHandler
            if (!isCallInBrowser.value) return@launch

            isCallInBrowser.set(false)
            conferenceJoined.set(false)
            joiningCall.set(false)
            microphoneEnabled.set(false)
            cameraEnabled.set(false)

            openRejoinPage()
        }
    }

    /**
     * Only logs the two known messages; any other message is ignored.
     */
    fun onPermissionsPromptHandler(parameters: JitsiEventParameters) {
        when(parameters.message){
            "cameraNotGranted" -> TELEPHONY_LOG.info("camera permissions is not granted")
            "microphoneNotGranted" -> TELEPHONY_LOG.info("microphone permissions is not granted")
        }
    }

    private fun openRejoinPage() {
        LOG.info("conference left, going to rejoin page")
        // true forces the prejoin page on, so the user sees the join screen again rather than
        // being placed straight back into the room.
        val resultUrl = buildJitsiUrl(true)
        browser.loadURL(resultUrl)
    }

    fun onConferenceJoinedHandler(parsedJitsiEvent: JitsiEvent) {
        lifetime.launchOnUi { handleConferenceJoined(parsedJitsiEvent) }
    }

    fun trackTypeHandler(jitsiEventParameters: JitsiEventParameters) {
        lifetime.coroutineScope.launch(Dispatchers.EDT) {
            handleTrackType(jitsiEventParameters)
        }
    }

    /**
     * The lifetime parameter shadows the session's lifetime; it is the per-notification lifetime
     * from SequentialLifetimes. Nothing is shown before joining, when no toolbar button is found,
     * or while the call window is open.
     */
    private fun showTelephonyGotIt(lifetime: Lifetime, @Nls content: String?, @Nls title: String) {
        ClientId.withExplicitClientId(ClientId.localId) {
            if (!conferenceJoined.value) return@withExplicitClientId

            val isCallWindowShown = OpenCallWindowAction.isCallWindowShown(project)
            val button = (if (ExperimentalUI.isNewUI()) CWMCallSplitButtonAction.findCWMCallSplitButton(project)
                          else CWMShowPopupAction.findCurrentShowPopupButton(project)) ?: return@withExplicitClientId

            if (isCallWindowShown) return@withExplicitClientId

            // A null content gives a balloon with only the header. The open-window button is
            // hidden while the call runs in the system browser.
            GotItComponentBuilder(content ?: "")
                .showButton(!isCallInBrowser.value)
                .withHeader(title)
                .withButtonLabel(CodeWithMeCommonBundle.message("call.dialog.hidden.link.text"))
                .onButtonClick { OpenCallWindowAction.openCallWindow(project) }
                .build(lifetime.createNestedDisposable()) {
                    it.setCloseButtonEnabled(true)
                    it.setHideOnCloseClick(true)
                }
                .show(RelativePoint.getSouthOf(button), Balloon.Position.below)
        }
    }

    val component: JComponent get() = browser.component

    /**
     * Every existing fragment parameter is kept. For example, with config.prejoinPageEnabled=false
     * in the fragment and overridePrejoin set to true, the result carries "true". config.port is
     * always replaced with the built-in server's current port.
     */
    private fun buildJitsiUrl(overridePrejoin: Boolean?): String {
        val currentParameters = jitsiRoomUrl.fragmentParameters.toMutableMap()
        if (overridePrejoin != null) {
            currentParameters["config.prejoinPageEnabled"] = if (overridePrejoin) "true" else "false"
        }
        currentParameters["config.port"] = BuiltInServerManager.getInstance().port.toString()
        return jitsiRoomUrl.newURIWithFragmentParameters(currentParameters).toString()
    }

    /**
     * Same copy-and-override approach as buildJitsiUrl, but it turns on start-with-screen-sharing
     * and ignore-start-muted, and returns a URI for BrowserUtil.
     */
    private fun buildJitsiUrlForScreenSharing(): URI {
        val currentParameters = jitsiRoomUrl.fragmentParameters.toMutableMap()
        currentParameters["config.startScreenSharing"] = "true"
        currentParameters["config.ignoreStartMuted"] = "true"
        currentParameters["config.port"] = BuiltInServerManager.getInstance().port.toString()
        return jitsiRoomUrl.newURIWithFragmentParameters(currentParameters)
    }

    private fun createDisplayHandler(): CefDisplayHandler {
        return TelephonyDisplayHandler()
    }

    /**
     * A null browser makes both callbacks throw IllegalStateException through error().
     */
    private fun createLoadHandler() : CefLoadHandlerAdapter = object : CefLoadHandlerAdapter() {
        override fun onLoadStart(cefBrowser: CefBrowser?, frame: CefFrame?, transitionType: CefRequest.TransitionType?) {
            if (cefBrowser == null) error("onLoadStart: got no browser")
        }
        override fun onLoadEnd(cefBrowser: CefBrowser?, frame: CefFrame?, httpStatusCode: Int) {
            TELEPHONY_LOG.info("onLoadEnd: page loading ended with $httpStatusCode status code")
            if (cefBrowser == null) error("onLoadEnd: Jitsi loaded, but onLoadEnd got no browser")
            // we do not know if appropriate JS scripts are already loaded
            // so JitsiMeetJS may not be defined yet
            @Language("JavaScript") val jsCode = """
          if (typeof JitsiMeetJS === "undefined") {
            JitsiMeetJS = {};
          }
          ${conferenceJoinedQuery.inject("JitsiMeetJS.version")};
        """.trimIndent()
            cefBrowser.executeJavaScript(jsCode, "", 0);
        }
    }

    private fun createLifeSpanHandler(): CefLifeSpanHandlerAdapter {
        return TelephonyLifeSpanHandler()
    }

    private fun createPermissionHandler(): CefPermissionHandler {
        return TelephonyPermissionHandler()
    }

    /**
     * Reads the macOS launch services handler list and reports true if any output line contains
     * the lowercase Safari bundle id. Non-Mac systems return false without starting a process.
     */
    fun isSafariDefaultBrowser(): Boolean {
        if (!SystemInfo.isMac) return false

        // the default browser is taken from the launch services handlers
        val process = ProcessBuilder("/usr/bin/defaults", "read", "com.apple.LaunchServices/com.apple.launchservices.secure.plist", "LSHandlers").start()
        val reader = BufferedReader(process.inputReader())

        return try {
            // An exception while reading the output yields false, and the finally block destroys
            // the child process in every case.
            reader.use { it.lines().anyMatch { line -> line.contains("com.apple.safari") } }
        }
        catch (e: Exception) {
            false
        }
        finally {
            process.destroy()
        }
    }
}
