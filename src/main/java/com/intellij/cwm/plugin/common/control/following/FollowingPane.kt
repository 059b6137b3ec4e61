/*
 * Shows the message for messageKey, filled with the user's name and a trailing space. update does
 * nothing while no user is set.
 */
package com.intellij.cwm.plugin.common.control.following

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.jetbrains.codeWithMe.model.RdUserModel

open class FollowingPane(action: (RdUserModel) -> Unit, private val messageKey: String = "circle.control.user.state.following.user") : ActionPane(action) {

  override fun update() {
    user?.let {
      label.text = CodeWithMeCommonBundle.message(messageKey, it.name) + " "
    }
  }
}
