/*
 * An action that, when run, first moves the view to the given user and then starts following them,
 * both through the UserManager it was built with.
 */
package com.intellij.cwm.plugin.common.toolbar.userCircles

import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.codeWithMe.model.RdUserModel
import javax.swing.Icon

/**
 * Jumps to the user and follows them.
 */
class FollowUserAction(private val userManager: UserManager, private val user: RdUserModel, text: String, icon: Icon) :
  AnAction(text, null, icon) {
  override fun actionPerformed(e: AnActionEvent) {
    userManager.jumpTo(user)
    userManager.startFollowing(user)
  }
}
