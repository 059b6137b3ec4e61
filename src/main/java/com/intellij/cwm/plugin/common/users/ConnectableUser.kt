/*
 * Pairs a user model with a mutable connected flag; UserManager wraps each user this way and
 * filters on the flag.
 */
package com.intellij.cwm.plugin.common.users

import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.reactive.IProperty

class ConnectableUser(
    val user: RdUserModel,
    val connected: IProperty<Boolean>,
) {
    override fun toString(): String {
        return "User (name: ${user.name}, clientId: ${user.userId.clientIdValue}, connected: ${connected.value})"
    }
}
