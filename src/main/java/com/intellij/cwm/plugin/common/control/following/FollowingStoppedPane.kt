/*
 * Shows a fixed "following stopped" message beside an action labelled with the resume text. The
 * label is set once at construction and again on each update, but update sets it only when a user
 * is present.
 */
package com.intellij.cwm.plugin.common.control.following

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.jetbrains.codeWithMe.model.RdUserModel

class FollowingStoppedPane(action: (RdUserModel) -> Unit) : ActionPane(action, CodeWithMeCommonBundle.message("action.resume")) {
  init {
    label.text = CodeWithMeCommonBundle.message("circle.control.user.state.following.stopped") + " "
  }

  override fun update() {
    user?.let {
      label.text = CodeWithMeCommonBundle.message("circle.control.user.state.following.stopped") + " "
    }
  }
}
