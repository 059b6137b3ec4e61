// Stand-in for the host side of the plug-in (stubs/): starts the stand-in IDE with the module, runs the session.
package host

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.carets.RemoteCaretHighlighterRenderer
import com.intellij.cwm.plugin.common.connection.CodeWithMeSessionTerminationReasonsData
import com.intellij.cwm.plugin.common.connection.CwmConnectionStatusService
import com.intellij.cwm.plugin.common.portForwarding.PortForwardingToolWindowManager
import com.intellij.cwm.plugin.common.telephony.TelephonyManager
import com.intellij.cwm.plugin.common.toolWindow.CodeWithMeToolWindowFactory
import com.intellij.cwm.plugin.common.ui.AccessNotification
import com.intellij.cwm.plugin.common.ui.UserInfo
import com.intellij.cwm.plugin.common.users.CWMUserFocusHost
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.ide.plugins.PluginDescriptorLoader
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.keymap.KeyboardShortcut
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.impl.content.tabActions.ContentTabActionProvider
import com.intellij.platform.split.connection.SessionEndedReason
import com.jetbrains.codeWithMe.model.CWMSessionStatus
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RemoteCaretData
import com.jetbrains.codeWithMe.model.TelephonyProperties
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.io.File
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.Timer
import kotlinx.coroutines.launch

/** Command-line options of the stand-in: `--guest NAME` (repeatable), `--ask NAME`, `--call URL`, `--company NAME`, `--project DIR`, `--file PATH`. */
data class Options(
  val guests: List<String> = emptyList(),
  val ask: List<String> = emptyList(),
  val callUrl: String? = null,
  val company: String? = null,
  val projectDir: File = File("."),
  val file: String = "README.md",
) {
  companion object {
    fun parse(args: Array<String>): Options {
      val values = args.toList().chunked(2).onEach { require(it.size == 2 && it[0].startsWith("--")) { "Expected --option value, got $it" } }
      fun all(name: String) = values.filter { it[0] == "--$name" }.map { it[1] }
      return Options(all("guest"), all("ask"), all("call").lastOrNull(), all("company").lastOrNull(),
                     File(all("project").lastOrNull() ?: "."), all("file").lastOrNull() ?: "README.md")
    }
  }
}

/** The licence server of the stand-in: it always refuses, so every session is a free session. */
object LicenseServer {
  fun requestLicense(): Boolean = false
}

/**
 * The host's session in one project: the session starts when the project is open, the guests join and leave, the free
 * session counts down; carets of the guests are shown in the editor.
 */
class HostSession private constructor(val project: Project) {
  companion object {
    private const val FREE_SESSION_MINUTES = 30L
    var options = Options()
    private val sessions = HashMap<Project, HostSession>()

    fun of(project: Project): HostSession = sessions.getValue(project)

    /** Loads the module into the stand-in IDE and opens the project with the session on; on the EDT. */
    fun start(options: Options): HostSession {
      var result: HostSession? = null
      if (SwingUtilities.isEventDispatchThread()) result = doStart(options) else SwingUtilities.invokeAndWait { result = doStart(options) }
      return result!!
    }

    private fun doStart(options: Options): HostSession {
      this.options = options
      val actions = ActionManager.getInstance()
      listOf("MainToolbar", "MainToolbarRight", "NavBarToolBar").forEach { actions.registerAction(it, DefaultActionGroup()) }
      actions.registerAction("CWMHostShowPopupAction", HostShowPopupAction())
      listOf("MainToolbarRight", "NavBarToolBar").forEach { (actions.getAction(it) as DefaultActionGroup).add(actions.getAction("CWMHostShowPopupAction")) }
      KeymapManager.getInstance().activeKeymap.addShortcut("CWMHostShowPopupAction", KeyboardShortcut(KeyStroke.getKeyStroke("ctrl shift Y")))
      val descriptor = PluginDescriptorLoader.load(HostSession::class.java.classLoader.getResource("META-INF/plugin.xml")!!)
      ContentTabActionProvider.registered.add(HostContentTabActionProvider())

      val project = Project(options.projectDir.absoluteFile.normalize().name, options.projectDir.absolutePath)
      project.registerService(UserManager::class.java, HostUserManager::class.java)
      project.registerService(TelephonyManager::class.java, HostTelephonyManager::class.java)
      project.registerService(CWMUserFocusHost::class.java, HostUserFocusHost::class.java)
      project.registerService(PortForwardingToolWindowManager::class.java, HostPortForwardingManager::class.java)
      val activities = descriptor.openProject(project)
      (FileEditorManager.getInstance(project) as FileEditorManagerImpl).openFile(VirtualFile(File(options.projectDir, options.file)))
      val session = HostSession(project).also { sessions[project] = it }
      if (!ApplicationManager.getApplication().isHeadlessEnvironment) HostWindow(session).show()
      activities.forEach { project.coroutineScope.launch { it.execute(project) } }
      session.startSession()
      options.guests.forEach { session.join(it) }
      options.ask.forEach { session.ask(it) }
      return session
    }
  }

  val userManager = UserManager.getInstance(project) as HostUserManager
  val telephonyManager = TelephonyManager.getInstance(project) as HostTelephonyManager
  val mirrorModeTracker = HostMirrorModeTracker(project)
  private val carets = HashMap<RdUserModel, RangeHighlighterEx>()
  private val telephony = HashMap<RdUserModel, TelephonyProperties>()
  private var sessionLifetime: LifetimeDefinition? = null
  val isRunning: Boolean get() = sessionLifetime != null
  private var guestCount = 0
  val guests: List<RdUserModel> get() = userManager.users.toList()

  init {
    // The hint at Join Call follows the call's user count for the project's whole life, over every session.
    if (options.callUrl != null && !telephonyManager.joinCallOnStart) telephonyManager.adviseOnCount()
  }

  fun caretOffset(user: RdUserModel): Int? = carets[user]?.startOffset

  fun startSession() {
    if (sessionLifetime != null) return
    val lifetime = userManager.serviceLifetime.createNested().also { sessionLifetime = it }
    val status = CwmConnectionStatusService.getInstance()
    status.companyName.set(options.company)
    if (!LicenseServer.requestLicense()) startFreeSession(status, lifetime)
    userManager.join(com.intellij.remoteDev.util.LocalUserSettings.userName, ClientId.localId, 0)
    ToolWindowManager.getInstance(project).registerToolWindow(CodeWithMeToolWindowFactory.toolWindowTask)
    userManager.setSessionEnabled(true)
    (PortForwardingToolWindowManager.getInstance(project) as HostPortForwardingManager).sessionChanged(true)
    if (options.callUrl != null && telephonyManager.joinCallOnStart) telephonyManager.createSession(lifetime)
  }

  private fun startFreeSession(status: CwmConnectionStatusService, lifetime: LifetimeDefinition) {
    status.sessionStatus.set(CWMSessionStatus.FREE_SESSION)
    status.freeSessionRemainingTimeMs.set(FREE_SESSION_MINUTES * 60_000)
    val timer = Timer(10_000) {
      val left = (status.freeSessionRemainingTimeMs.value ?: 0) - 10_000
      status.freeSessionRemainingTimeMs.set(left.coerceAtLeast(0))
      if (left <= 0) {
        status.sessionStatus.set(CWMSessionStatus.EXPIRED)
        endSession(SessionEndedReason.License)
      }
    }
    timer.start()
    lifetime.onTermination { timer.stop() }
  }

  fun endSession(reason: SessionEndedReason = SessionEndedReason.ManualTermination) {
    val lifetime = sessionLifetime ?: return
    val status = CwmConnectionStatusService.getInstance()
    status.terminateClient.fire(CodeWithMeSessionTerminationReasonsData(reason, "The host ended the session").toGuestTerminationReasonsData())
    guests.forEach { leave(it) }
    telephonyManager.terminateSession()
    (PortForwardingToolWindowManager.getInstance(project) as HostPortForwardingManager).sessionChanged(false)
    userManager.setSessionEnabled(false)
    ToolWindowManager.getInstance(project).unregisterToolWindow(CodeWithMeToolWindowFactory.codeWithMeToolWindowID)
    sessionLifetime = null
    lifetime.terminate()
  }

  /** A guest joins: listed, given a caret in the editor and, with a call address, put in the call. */
  fun join(name: String, clientId: ClientId = ClientId("guest-${guestCount + 1}")): RdUserModel {
    val user = userManager.join(name, clientId, ++guestCount)
    selectedEditor(project)?.let { editor ->
      val document = editor.document
      val offset = document.getLineStartOffset((guestCount * 2).coerceAtMost(document.lineCount - 1))
      carets[user] = (editor.markupModel as MarkupModelEx).addRangeHighlighterAndChangeAttributes(null, offset, offset, 6000, HighlighterTargetArea.EXACT_RANGE, false) {
        it.customRenderer = RemoteCaretHighlighterRenderer(RemoteCaretData(user, true, null, false, 0, false))
      }
    }
    if (options.callUrl != null) {
      val properties = TelephonyProperties().apply { isJoinedToCall.set(true); isMicrophoneEnabled.set(true); isCameraEnabled.set(false); isSharingEnabled.set(false) }
      telephony[user] = properties
      userManager.getUserProperties(user)?.telephonyProperty?.set(properties)
      telephonyManager.guestsInCall = telephony.size
    }
    return user
  }

  fun leave(user: RdUserModel) {
    carets.remove(user)?.dispose()
    (CWMUserFocusHost.getInstance(project) as HostUserFocusHost).activeToolWindows.remove(user)
    val inCall = telephony.remove(user) != null
    userManager.leave(user)
    if (inCall) telephonyManager.guestsInCall = telephony.size
  }

  /** A guest turns the camera on or off (as seen by the host). */
  fun toggleCamera(user: RdUserModel) {
    val camera = telephony[user]?.isCameraEnabled ?: return
    camera.set(camera.valueOrNull != true)
    telephonyManager.session?.userEnabledCamera?.fire(camera.valueOrNull!! to user)
  }

  /** A guest asks to join: the host is asked, and only an accepted guest joins. */
  fun ask(name: String) {
    val lifetime = sessionLifetime ?: return
    val clientId = ClientId("guest-${name.lowercase()}")
    val connection = lifetime.createNested()
    AccessNotification.showNewAccessNotification(project, lifetime, name, clientId, "12-34-56", connection,
                                                 UserInfo(name, "${name.lowercase()}@example.com", "Example Team"))
      .thenAccept { accepted -> SwingUtilities.invokeLater { if (accepted) join(name, clientId) else connection.terminate() } }
  }
}
