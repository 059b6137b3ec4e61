/*
 * Derives a following state from the user manager's users, lead and followers, and keeps a Swing
 * component marked with a state pane while that state is live. While the state is not NONE, a 200
 * ms timer re-picks the component: the active tool window's decorator if there is one, otherwise
 * the parent of the editor tabs. When the lead drops, a stopped state is held until 5 seconds
 * pass, the marked component leaves its hierarchy, or the previous lead leaves the session. Then
 * checkState(true) recomputes the state.
 */
package com.intellij.cwm.plugin.common.control.following

import com.intellij.cwm.plugin.common.control.following.State.*
import com.intellij.cwm.plugin.common.users.CWMUserFocusHost
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.ComponentUtil
import com.intellij.ui.tabs.impl.JBEditorTabs
import com.intellij.ui.tabs.impl.JBTabsImpl
import com.intellij.util.ui.JBUI
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.focus.UserFocusManager
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import javax.swing.JComponent
import javax.swing.Timer
import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener

/**
 * Milliseconds a stopped state is kept after the lead drops before the lead lifetime is terminated
 * and the state is recomputed.
 */
private const val FOLLOWING_STOP_INTERVAL = 5000

@Service(Service.Level.PROJECT)
internal class CodeWithMeEditorMarkService(project: Project) {
  private val userFocusManager = UserFocusManager.getInstance(project)
  private val toolWindowManager = ToolWindowManager.getInstance(project)
  private val userManager = UserManager.getInstance(project)
  private val cwmUserFocusHost = CWMUserFocusHost.getInstance(project)
  private val fileEditorManager = FileEditorManager.getInstance(project) as FileEditorManagerImpl
  /**
   * Set only by checkState and the lead-drop handler; the two stopped states stay until checkState
   * is called with clear = true.
   */
  private val state = Property(State.NONE)

  // Whether the marked component is tracked and periodically refreshed
  private val active = Property(false)

  /**
   * Created anew each time active turns true, and stopped and cleared when that activity lifetime
   * ends.
   */
  private var activeComponentUpdater: Timer? = null
  private val markedComponent = Property<JComponent?>(null)
  private val statePaneController: StatePaneController

  init {
    // True while at least one user exists; everything set up inside start.view lives only while it
    // stays true.
    val start = Property(false)
    project.lifetime.also { lifetime ->
      userManager.users.advise(lifetime) {
        start.set(userManager.users.isNotEmpty())
      }
    }

    val userForResume = Property<RdUserModel?>(null)
    // The lambda gives the border thickness: the current editor window's tab border, or 1 scaled
    // pixel when any link in that chain is missing or not a JBTabsImpl.
    statePaneController = StatePaneController(userManager, state, {
      fileEditorManager.splitters.currentWindow?.tabbedPane?.tabs?.let {
        (it as? JBTabsImpl)?.borderThickness
      } ?: JBUI.scale(1)
    },
                                              userForResume)

    start.view(project.lifetime) { lifetime, it ->
      if (it) {
        userManager.followers.advise(lifetime) { checkState() }

        // Each lead change calls next(), which ends the previous lead lifetime along with its
        // timer, ancestor listener and removal watcher.
        val leadSLT = SequentialLifetimes(lifetime)
        userManager.lead.adviseWithPrev(lifetime) { pr, it ->
          val lt = leadSLT.next()
          val prev = pr.asNullable
          val markedComponent = markedComponent.value
          // Counts as a drop only when the lead turns null from a user still in the session while
          // a component is marked; a lead who left the session falls to the else branch instead.
          if (it == null && prev != null && markedComponent != null && userManager.users.contains(prev)) {
            // leading user has just dropped
            state.set(if (userManager.followers.contains(prev)) FULL_SYNC_STOPPED else FOLLOWING_STOPPED)
            userForResume.set(prev)
            // The first tick ends the lead lifetime, and ending it stops this timer.
            val timer = Timer(FOLLOWING_STOP_INTERVAL) {
              leadSLT.terminateCurrent()
            }
            val ancestorListener = object : AncestorListener {
              override fun ancestorAdded(event: AncestorEvent?) {}

              override fun ancestorRemoved(event: AncestorEvent?) {
                leadSLT.terminateCurrent()
              }

              override fun ancestorMoved(event: AncestorEvent?) {}
            }
            markedComponent.addAncestorListener(ancestorListener)
            // Cleanup order matters: listeners and the timer go first, then checkState(true)
            // clears the stopped state, and the resume user is reset last.
            lt.onTermination {
              markedComponent.removeAncestorListener(ancestorListener)
              timer.stop()
              checkState(true)
              userForResume.set(null)
            }
            statePaneController.start(markedComponent, lt)
            timer.start()
            userManager.users.adviseAddRemove(lt) { addRemove, _, user ->
              if (addRemove == AddRemove.Remove && user == prev) {
                // if previous lead leaves session
                leadSLT.terminateCurrent()
              }
            }
          }
          else {
            // Any other lead change also recomputes with clear = true, so no stale stopped state
            // survives a new lead.
            checkState(true)
          }
        }

        active.view(lifetime) { lt, active ->
          if (active) {
            // Polls for the component to mark while active; each tick calls start() on the timer
            // again.
            activeComponentUpdater = Timer(200) {
              checkMarkedComponent()
              activeComponentUpdater?.start()
            }.also {
              it.start()
            }
            // On deactivation the polling stops and the marked component is cleared, which ends
            // the markedComponent view below.
            lt.onTerminationIfAlive {
              activeComponentUpdater?.stop()
              activeComponentUpdater = null
              markedComponent.set(null)
            }
          }

          // The pane is started here only for live states; for the stopped states it is started by
          // the lead-drop handler.
          markedComponent.view(lt) { lt, component ->
            if (component != null) {
              state.view(lt) { lt, state ->
                when (state) {
                  FULL_SYNC, FOLLOWING, FOLLOWED_BY -> {
                    statePaneController.start(component, lt)
                  }
                  NONE, FOLLOWING_STOPPED, FULL_SYNC_STOPPED -> { }
                }
              }
            }
          }
        }
      }
    }
  }

  private fun checkMarkedComponent() {
    // A tool window takes precedence; the editor is used only when getToolWindowComponent returns
    // null.
    markedComponent.set(getToolWindowComponent() ?: getEditorComponent())
  }

  private fun getEditorComponent(): JComponent? {
    // For FOLLOWED_BY and the stopped states the local selected editor is used. Otherwise it is
    // the selected editor if the lead has it, else the first open text editor the lead has.
    val selectedEditor = (fileEditorManager.selectedEditor as? TextEditor)?.editor
    val editor = if (isSelectedEditorActive()) selectedEditor
    else selectedEditor?.let {
      if (cwmUserFocusHost.isLeadEditor(it)) it
      else fileEditorManager.allEditors
        .filterIsInstance<TextEditor>()
        .map { editor -> editor.editor }
        .filter { editor -> cwmUserFocusHost.isLeadEditor(editor) }
        .firstOrNull()
    }

    return (editor as? EditorEx)?.let {
      // The mark goes on the parent of the JBEditorTabs that holds the editor's scroll pane, not
      // on the editor itself.
      ComponentUtil.getParentOfType(JBEditorTabs::class.java, it.scrollPane)?.parent as? JComponent
    }
  }

  private fun isSelectedEditorActive(): Boolean {
    return state.value == FOLLOWED_BY || state.value == FOLLOWING_STOPPED || state.value == FULL_SYNC_STOPPED
  }

  private fun getToolWindowComponent(): JComponent? {
    // While following, the lead's active tool window is used; in the other non-NONE states the
    // local one is used.
    val activeToolWindow = when (state.value) {
      FULL_SYNC, FOLLOWING -> cwmUserFocusHost.getLeadActiveToolWindowId()
      FOLLOWED_BY,
      FOLLOWING_STOPPED,
      FULL_SYNC_STOPPED -> userFocusManager.currentActiveToolWindowId
      NONE -> null
    }?.let { toolWindowId -> toolWindowManager.getToolWindow(toolWindowId) } ?: return null

    // A hidden tool window is shown only in FOLLOWING or FULL_SYNC, inside autoOpen so the opening
    // can be recognised as automatic.
    if (!activeToolWindow.isVisible) {
      // show the lead's tool window while following; the cookie marks the opening as automatic
      if (state.value == FOLLOWING) {
        CodeWithMeToolWindowCookie.autoOpen {
          activeToolWindow.show()
        }
      }
      if (state.value == FULL_SYNC) {
        CodeWithMeToolWindowCookie.autoOpen {
          activeToolWindow.show()
        }
      }
    }

    // Returns null unless the content's parent is an InternalDecoratorImpl.
    return activeToolWindow.component.parent as? InternalDecoratorImpl
  }

  private fun checkState(clear: Boolean = false) {
    // A stopped state is kept unless clear is true. For example, with users present, no lead and
    // one follower, the result is FOLLOWED_BY and active becomes true.
    if ((state.value != FOLLOWING_STOPPED && state.value != FULL_SYNC_STOPPED) || clear) {
      val newState = if (userManager.users.size > 0) {
        userManager
          .lead
          .value
          ?.let { lead -> if (userManager.isFullSyncWith(lead)) FULL_SYNC else FOLLOWING }
        ?: if (userManager.followers.isEmpty()) NONE else FOLLOWED_BY
      }
      else NONE
      state.set(newState)
      active.set(state.value != NONE)
    }
  }

  companion object {
    fun getInstance(project: Project) = project.service<CodeWithMeEditorMarkService>()
  }
}
