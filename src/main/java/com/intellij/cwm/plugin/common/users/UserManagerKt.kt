/*
 * Extension helpers that build a user's ClientId from its user id and classify users as host,
 * owner or local, plus a host lookup and a full-sync check across a UserManager's users.
 */
@file:JvmName("UserManagerKt")

package com.intellij.cwm.plugin.common.users

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.ClientId.Companion.isLocal
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserModel

val UserManager.host: RdUserModel? get() = users.firstOrNull { it.isHost }

val UserManager.isInFullSync: Boolean get() = users.any { isFullSyncWith(it) }

val RdUserModel.session: ClientAppSession
    get() = ClientSessionsUtil.session(application, clientId)

val RdUserModel.clientId: ClientId
    get() = ClientId(userId.clientIdValue)

val RdUserModel.isOwner: Boolean
    get() = clientId.isOwner()

/**
 * A client is an owner if it is the owner id, is local, or has an app session marked as
 * controller; a missing session counts as not owner.
 */
fun ClientId.isOwner(): Boolean =
    this == ClientId.ownerId || this.isLocal || ClientSessionsManager.getAppSession(this)?.isController == true

val RdUserModel.isHost: Boolean
    get() = clientId == ClientId.defaultLocalId

val RdUserModel.isMe: Boolean
    get() = clientId == ClientId.localId
