/*
 * Shows a row of UserCircleAction circles, one per visible user, followed by an
 * OtherUsersCountAction. The toolbar is rebuilt only when the user list in the presentation
 * changes. Each rebuild takes a new lifetime, which ends the previous rebuild's subscriptions.
 * Each user's telephony properties are then subscribed so that call-state changes trigger an async
 * toolbar update.
 */
package com.intellij.cwm.plugin.common.toolbar.userCircles

import com.intellij.cwm.plugin.common.toolbar.CWMUserCirclesGroup
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.actionSystem.toolbarLayout.ToolbarLayoutStrategy
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes

class UserCirclesToolbar(place: String) : ActionToolbarImpl(place, DefaultActionGroup(), true) {
  /**
   * next() ends the previous lifetime, and terminateCurrent() ends it without starting another.
   */
  val lifetime = SequentialLifetimes(Lifetime.eternal)

  /**
   * Starts empty so that an initial empty list returns early, while null marks a list that has
   * been forgotten.
   */
  private var myUsers: List<RdUserModel>? = emptyList()

  init {
    // Sets no target component and no reserved auto-popup space, and lays the toolbar out as one
    // transparent, borderless row that never wraps.
    targetComponent = null
    setReservePlaceAutoPopupIcon(false)
    layoutStrategy = ToolbarLayoutStrategy.NOWRAP_STRATEGY
    isOpaque = false
    border = null
  }

  fun updateFromPresentation(project: Project, presentation: Presentation) {
    val visibleUsers = presentation.getClientProperty(CWMUserCirclesGroup.usersKey) as List<RdUserModel>?
    if (myUsers == visibleUsers) return // skip update if the list of visible users is not changed
    if (visibleUsers == null) {
      // A null list ends subscriptions and forgets myUsers, so the next list subscribes again; the
      // current actions stay.
      lifetime.terminateCurrent()
      myUsers = null
      return
    }
    val lt = lifetime.next()
    val actions = visibleUsers.map { user ->
      fun doUpdate() {
        // Asks the enclosing toolbar to refresh its actions, so UserCircleAction.doUpdate
        // recomputes each icon.
        ActionToolbar.findToolbarBy(this)?.updateActionsAsync()
      }

      val properties = UserManager.getInstance(project).getUserProperties(user)?.telephonyProperty

      // Fires whenever the property value is replaced. A null value forces one refresh, and a new
      // value gets its four flags subscribed, all of them bound to lt.
      properties?.advise(lt) {
        if (it == null) doUpdate()
        it?.isJoinedToCall?.advise(lt) { doUpdate() }
        it?.isMicrophoneEnabled?.advise(lt) { doUpdate() }
        it?.isCameraEnabled?.advise(lt) { doUpdate() }
        it?.isSharingEnabled?.advise(lt) { doUpdate() }
      }
      UserCircleAction(project, user)
    }
    (actionGroup as DefaultActionGroup).removeAll()
    (actionGroup as DefaultActionGroup).addAll(actions)

    putClientProperty(CWMUserCirclesGroup.usersKey, visibleUsers)
    (actionGroup as DefaultActionGroup).add(OtherUsersCountAction())
    // Recorded only after a full rebuild, so an equal list on the next call returns early.
    myUsers = visibleUsers
  }
}
