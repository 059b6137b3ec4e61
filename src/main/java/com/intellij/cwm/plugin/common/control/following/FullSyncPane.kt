/*
 * A following pane whose message is the full sync one.
 */
package com.intellij.cwm.plugin.common.control.following

import com.jetbrains.codeWithMe.model.RdUserModel

class FullSyncPane(action: (RdUserModel) -> Unit) : FollowingPane(action, "circle.control.user.state.full.sync.user")
