/*
 * Tracks the project's current telephony session and exposes it as a reactive view. createSession
 * stores each session together with its own nested lifetime in one property, and a derived
 * property mirrors only the session. Each non-null value is announced on the project message bus.
 * Ending that lifetime, through terminateSession or the parent lifetime, clears the stored pair.
 * adviseOnCount watches the participant count and points at the join button once another user
 * joins the call.
 */
package com.intellij.cwm.plugin.common.telephony

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.isMe
import com.intellij.openapi.actionSystem.impl.ActionButtonUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.wm.WindowManager
import com.intellij.remoteDev.util.onTerminationOrNow
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.GotItComponentBuilder
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.throwIfNotAlive
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.viewNotNull

abstract class TelephonyManager(protected val project: Project) : LifetimedService() {
  companion object {
    private val LOG: Logger = logger<TelephonyManager>()

    fun getInstance(project: Project): TelephonyManager = project.service()
  }

  /**
   * The session's lifetime is kept here so terminateSession can end it; the pair is reset to null
   * when that lifetime terminates.
   */
  private val telephonySessionWithLifetime: Property<Pair<TelephonySession, LifetimeDefinition>?> = Property(null)

  private val telephonySession = Property<TelephonySession?>(null).apply {
    telephonySessionWithLifetime.flowInto(serviceLifetime, this) { it?.first }
    // Listeners get a lifetime that ends when the stored value changes or the session's own
    // lifetime terminates, whichever comes first.
    telephonySessionWithLifetime.viewNotNull(serviceLifetime) { lt, session ->
      project.messageBus
        .syncPublisher(TelephonySessionListener.TOPIC)
        .telephonySessionCreated(lt.intersect(session.second), session.first)
    }
  }
  val telephonySessionView: IPropertyView<TelephonySession?> = telephonySession

  val joinCallOnStart: Boolean get() = !ExperimentalUI.isNewUI()

  /**
   * Without a session, the new UI (joinCallOnStart false) creates one under the service lifetime
   * without joining it, while the old UI does nothing. With a session, it joins the conference.
   */
  fun joinCall() {
    if (session == null) {
      if (!joinCallOnStart) {
        createSession(serviceLifetime)
      }
      return
    }
    session?.joinConference(true)
  }

  fun canJoinCall(): Boolean {
    // Example: no session, new UI and a room URL present gives true; an already joined conference
    // always gives false.
    return session?.conferenceJoined?.value != true && (session != null || !joinCallOnStart && jitsiRoomUrl != null)
  }

  val shouldShowCallInToolwindow: Boolean get() = !ExperimentalUI.isNewUI()

  val session: TelephonySession?
    get() = telephonySession.value

  fun terminateSession() {
    telephonySessionWithLifetime.value?.second?.let { lt ->
      LOG.info("Terminating telephony session")
      lt.terminate()
    }
  }

  abstract val userCount: IOptPropertyView<Int>

  protected abstract val jitsiRoomUrl: String?

  fun adviseOnCount() {
    var ballon: Balloon? = null
    userCount.adviseWithPrev(serviceLifetime) { previous, current ->
      if (current == 0 || ClientId.isCurrentlyUnderLocalId) {
        ballon?.hideImmediately()
        ballon = null
      }
      // Continues only when the count becomes 1 coming from 0 or from no previous value; for
      // example, going from 2 to 1 returns here.
      if (current != 1 || (previous.asNullable?.equals(0) == false)) return@adviseWithPrev
      // Once another user joins the call, point at the join action with a hint
      val userManager = UserManager.getInstance(project)
      // This lifetime is terminated by the first user seen joining, so each 0-to-1 transition
      // shows at most one hint.
      val lt = serviceLifetime.createNested()
      userManager.users.forEach { user ->
        userManager.getUserProperties(user)?.telephonyProperty?.advise(lt) {
          it?.isJoinedToCall?.advise(lt) { isJoinedToCall ->
            if (isJoinedToCall && lt.isAlive) {
              lt.terminate()
              // If the local user joined first, the hint is skipped, but the lifetime has already
              // ended.
              if (user.isMe) return@advise
              val frame = WindowManager.getInstance().getIdeFrame(project)?.component ?: return@advise
              val button = ActionButtonUtil.findActionButtonById(frame, "JoinCallAction") ?: return@advise
              // The balloon is built under the local client id, so it belongs to the local user's
              // UI.
              ballon = ClientId.withExplicitClientId(ClientId.localId) {
                GotItComponentBuilder(CodeWithMeCommonBundle.message("notification.user.joined.call.message", user.name))
                  .withHeader(CodeWithMeCommonBundle.message("notification.telephonyEnabled.message"))
                  .withButtonLabel(CodeWithMeCommonBundle.message("action.JoinCallAction.text")).onButtonClick {
                    joinCall()
                  }
                  .build(serviceLifetime.createNestedDisposable()) {
                    setCloseButtonEnabled(true)
                    setHideOnCloseClick(true)
                  }
              }
              ballon?.addListener(object : JBPopupListener {
                override fun onClosed(event: LightweightWindowEvent) {
                  ballon = null
                }
              })
              ballon?.show(RelativePoint.getSouthOf(button), Balloon.Position.below)
            }
          }
        }
      }
    }
  }

  open fun createSession(parentLifetime: Lifetime) : TelephonySession? {
    LOG.info("Session creation requested")

    val roomUrl = jitsiRoomUrl
    if (roomUrl == null) {
      LOG.info("Didn't get jitsi room url, will not create session")
      return null
    }

    return try {
      val lt = parentLifetime.createNested()
      // If the parent lifetime has already ended, this throws; the catch below logs it and returns
      // null.
      lt.throwIfNotAlive()
      val session = TelephonySession(lt, project, roomUrl)
      telephonySessionWithLifetime.set(session to lt)
      LOG.info("Session created")
      // The stored pair is cleared when the lifetime ends, or at once if it has already ended.
      lt.onTerminationOrNow {
        telephonySessionWithLifetime.set(null)
      }
      session
    }
    catch (t : Throwable) {
      LOG.error("Failed to create session", t)
      null
    }
  }
}
