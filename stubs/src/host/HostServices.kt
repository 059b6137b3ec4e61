// Stand-in for the host side of the plug-in (stubs/): plain implementations of the module's abstract services.
package host

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.portForwarding.PortForwardingToolWindowManager
import com.intellij.cwm.plugin.common.tabection.CWMContentTabActionProvider
import com.intellij.cwm.plugin.common.telephony.TelephonyManager
import com.intellij.cwm.plugin.common.toolWindow.ToolwindowMirrorModeTracker
import com.intellij.cwm.plugin.common.users.CWMUserFocusHost
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.clientId
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.OptProperty
import java.awt.Rectangle
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JScrollPane

/** Users join and leave; following sets the lead; the stand-in guests accept every follow request. */
class HostUserManager(project: Project) : UserManager(project) {
  private val userLifetimes = HashMap<RdUserModel, LifetimeDefinition>()
  private val properties = HashMap<RdUserModel, RdUserProperties>()

  fun setSessionEnabled(enabled: Boolean) = sessionEnabledProperty.set(enabled)

  fun join(name: String, clientId: ClientId, colorIndex: Int): RdUserModel {
    val user = RdUserModel(RdUserId(clientId.value), name, colorIndex)
    properties[user] = RdUserProperties()
    registerUser(serviceLifetime.createNested().also { userLifetimes[user] = it }, user)
    return user
  }

  fun leave(user: RdUserModel) {
    if (lead.value == user) leadProperty.set(null)
    followersList.remove(user)
    userLifetimes.remove(user)?.terminate()
  }

  /** The lead stops leading on the guest's side (e.g. disconnects its view). */
  fun dropLead() = leadProperty.set(null)

  override fun jumpTo(user: RdUserModel) {
    val editor = selectedEditor(project) ?: return
    val offset = HostSession.of(project).caretOffset(user) ?: return
    val point = editor.offsetToPoint2D(offset)
    editor.contentComponent.scrollRectToVisible(Rectangle(point.x.toInt(), point.y.toInt(), 1, editor.lineHeight))
  }

  override fun startFollowing(user: RdUserModel) = leadProperty.set(user)
  override fun stopFollowing() = leadProperty.set(null)

  override fun requestFollowing(user: RdUserModel, force: Boolean) {
    if (user !in followersList) followersList.add(user)
  }

  override fun requestStopFollowing(user: RdUserModel) {
    followersList.remove(user)
  }

  override fun getUserById(id: RdUserId): RdUserModel? = (users + listOfNotNull(me.value)).firstOrNull { it.userId == id }
  override fun getUserProperties(user: RdUserModel): RdUserProperties? = properties[user]
}

fun selectedEditor(project: Project): Editor? = ((FileEditorManager.getInstance(project) as FileEditorManagerImpl).selectedEditor as? TextEditor)?.editor

/**
 * The call's room address comes from --call (while the session runs); the user count is the guests in the call, plus
 * the host while its call session has joined the conference.
 */
class HostTelephonyManager(project: Project) : TelephonyManager(project) {
  override val userCount = OptProperty<Int>()
  override val jitsiRoomUrl: String? get() = HostSession.options.callUrl?.takeIf { HostSession.of(project).isRunning }
  var guestsInCall = 0
    set(value) {
      field = value
      countUsers()
    }

  init {
    telephonySessionView.view(serviceLifetime) { lifetime, session ->
      if (session == null) countUsers() else session.conferenceJoined.advise(lifetime) { countUsers() }
    }
  }

  private fun countUsers() = userCount.set(guestsInCall + if (session?.conferenceJoined?.value == true) 1 else 0)
}

/** Guests are active in the selected editor and in the tool window each has opened (the Session menu plays it). */
class HostUserFocusHost(private val project: Project) : CWMUserFocusHost(project) {
  private val log = Logger.getInstance(HostUserFocusHost::class.java)

  override fun serverNotify(document: Document, clientId: ClientId) = log.info("Document change notified for $clientId")

  override fun getActiveClients(editor: Editor, file: VirtualFile?): List<ClientId> =
    if (editor == selectedEditor(project)) UserManager.getInstance(project).users.map { it.clientId } else emptyList()

  val activeToolWindows = HashMap<RdUserModel, String>()

  override fun getLeadActiveToolWindowId(): String? = UserManager.getInstance(project).lead.value?.let { activeToolWindows[it] }
}

/** The forwarded ports tab, there while the session is on. */
class HostPortForwardingManager(project: Project) : PortForwardingToolWindowManager(project) {
  val ports = DefaultListModel<String>().apply { addElement("8080 → localhost:8080") }
  override fun getComponent(): JComponent = JScrollPane(JList(ports))

  fun sessionChanged(enabled: Boolean) = if (enabled) addPanelToToolWindow() else removePanelFromToolWindow()
}

/** Tool windows are mirrored to guests while shared access is on. */
class HostMirrorModeTracker(project: Project) : ToolwindowMirrorModeTracker(project) {
  var sharedAccess = false

  override fun updateMirroredWindows() = ToolWindowManager.getInstance(project).toolWindows.forEach { updateWindowNotification(it, sharedAccess) }
}

/** The guests are on the selected tab of each tool window. */
class HostContentTabActionProvider : CWMContentTabActionProvider() {
  override fun getUsersFor(project: Project, toolWindowId: String, content: Content): List<ClientId> =
    if (content.manager?.selectedContent == content) UserManager.getInstance(project).users.map { it.clientId } else emptyList()
}
