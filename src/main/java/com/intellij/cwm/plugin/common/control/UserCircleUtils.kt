/*
 * Helpers for the user-circle control: picking which connected users fill up to three circles, the
 * tooltip and count texts, and what left and right clicks on a circle do. Under the new UI, both
 * getUsersForCirclePanel and getUserCountForUserPane make room for the current user. Click
 * handlers log to the lifecycle collector before changing following state or opening a popup.
 */
package com.intellij.cwm.plugin.common.control

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.toolbar.CodeWithMeUsersGroup
import com.intellij.cwm.plugin.common.toolbar.createActionGroup
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.isHost
import com.intellij.cwm.plugin.common.users.isMe
import com.intellij.ide.DataManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsActions
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.GotItComponentBuilder
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector

/**
 * Keeps users that were visible before and are still connected, then claims slots in order: me
 * (new UI only), the host, the lead if connected and not yet shown, then other connected users.
 * For example, with previous [A, B], connected [H host, B, C] and the old UI, A drops out, H
 * overwrites slot 0, B refills slot 1 and C takes slot 2, giving [H, B, C].
 */
fun getUsersForCirclePanel(prevVisibleUsers: List<RdUserModel>, userManager: UserManager): List<RdUserModel> {
  val users = userManager.getConnectedUsers()
  val currentCircles = prevVisibleUsers.filter { user ->
    user.isMe || user in users
  }
  // There are always three slots, and any that are missing start as null.
  val circles = (0..2).map { currentCircles.getOrNull(it) }.toMutableList()
  var myFreeIndex = 0

  if (ExperimentalUI.isNewUI()) {
    userManager.me.value?.let { me ->
      circles[myFreeIndex] = me
      myFreeIndex++
    }
  }

  users.firstOrNull { it.isHost }?.let {
    circles[myFreeIndex] = it
    ++myFreeIndex
  }

  userManager.lead.value?.let {
    if (it !in circles && it in users) {
      circles[myFreeIndex] = it
      ++myFreeIndex
    }
  }

  var i = 0
  // Stops once all three slots are passed or the connected users run out. A user who is already
  // shown advances i but leaves the slot open for the next user.
  while (myFreeIndex in circles.indices && i in users.indices) {
    if (circles[myFreeIndex] == null) {
      val user = users[i]
      if (user !in circles) {
        circles[myFreeIndex] = user
        ++myFreeIndex
      }
      i++
    }
    else {
      myFreeIndex++
    }
  }
  return circles.filterNotNull()
}

fun showMakeEveryoneFollowYouPopup(project: Project, point: RelativePoint) {
  val userManager = UserManager.getInstance(project)
  // Without a known current user, no popup is shown.
  val me = userManager.me.value ?: return
  GotItComponentBuilder {
    link(CodeWithMeCommonBundle.message("action.ForceOthersToFollowAction.text")) {
      userManager.requestOtherToFollow()
    }
  }
    .withHeader(CodeWithMeUsersGroup.getNameWithInfo(me,
                                       CodeWithMeUsersGroup.getAdditionText(me, CodeWithMeCommonBundle.message("circle.control.user.state.you")),
                                       false))
    .showButton(false)
    .build(project) {
      setHideOnClickOutside(true)
      setShowCallout(false)
      setHideOnLinkClick(true)
    }
    .show(point, Balloon.Position.below)
}

fun toggleCircleFollowState(project: Project, user: RdUserModel) = with(UserManager.getInstance(project)) {
  // Clicking the current lead stops following. Any other user is jumped to first and then
  // followed.
  if (user == lead.value) {
    CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onCircleLeftClickStop(user)
    stopFollowingOrSync()
  }
  else {
    CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onCircleLeftClickStart(user)
    jumpTo(user)
    startFollowing(user)
  }
}

fun circleShowUserGroupPopup(project: Project, user: RdUserModel, point: RelativePoint) {
  CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onCircleRightClick(user)
  val group = UserManager.getInstance(project).createActionGroup(user)
  JBPopupFactory.getInstance().createActionGroupPopup(CodeWithMeUsersGroup.getName(user), group, DataManager.getInstance().getDataContext(point.originalComponent),
                                                      null, false).show(point)
}

@Suppress("DialogTitleCapitalization")
fun getCircleTooltipText(lead: RdUserModel?, user: RdUserModel): String =
  when {
    user.isMe -> {
      CodeWithMeCommonBundle.message("circle.control.me.tooltip")
    }
    lead == user -> {
      CodeWithMeCommonBundle.message("circle.control.second.tooltip")
    }
    else -> {
      CodeWithMeCommonBundle.message("circle.control.first.tooltip")
    }
  }


fun getUserCountForUserPane(userManager: UserManager): Int =
  if (ExperimentalUI.isNewUI() && userManager.sessionEnabled.value)
    /**
     * Under the new UI with a session enabled, the count is one more than the connected users.
     */
    userManager.getConnectedUsers().size + 1
  else
    userManager.getConnectedUsers().size

@NlsActions.ActionText
fun createMoreUsersIconText(moreUsers: Int): String {
  // This runs only with JVM assertions enabled. Otherwise a zero count still formats, so 0 gives
  // "+0".
  assert(moreUsers > 0)
  // Counts from 1 to 9 show as "+n", and 12 shows as "9+".
  return if (moreUsers <= 9)
    "+$moreUsers"
  else
    "9+"
}
