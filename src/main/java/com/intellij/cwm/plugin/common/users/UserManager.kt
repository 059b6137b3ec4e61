/*
 * Keeps a project's reactive roster of collaboration users and the local user's following state,
 * exposing each mutable list and property only through a read-only view. Subclasses add users
 * through registerUser, which puts the local user into me and all others into users. The init
 * block derives hasGuests and the ConnectableUser mirror from users, while following, jumping and
 * lookups are left abstract for subclasses.
 */
package com.intellij.cwm.plugin.common.users

import com.intellij.cwm.plugin.common.control.following.CodeWithMeEditorMarkService
import com.intellij.cwm.plugin.common.toolbar.createFollowAction
import com.intellij.cwm.plugin.common.toolbar.createFullSyncAction
import com.intellij.cwm.plugin.common.toolbar.createJumpToAction
import com.intellij.cwm.plugin.common.toolbar.createStopFollowingAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.setValue

abstract class UserManager(val project: Project) : LifetimedService() {
    companion object {
        private val logger: Logger = logger<UserManager>()

        fun getInstance(project: Project): UserManager = project.service()
    }

    private val usersList = ViewableList<RdUserModel>()
    private val connectableUsersList = ViewableList<ConnectableUser>()
    private val meProperty = Property<RdUserModel?>(null)
    protected val followersList = ViewableList<RdUserModel>()
    protected val leadProperty = Property<RdUserModel?>(null)
    /**
     * A replaceable view that starts as its own null property; hasRecentLead reads whichever view
     * is assigned when it runs.
     */
    var recentLead: IPropertyView<RdUserModel?> = Property<RdUserModel?>(null)
    protected val sessionEnabledProperty: Property<Boolean> = Property(false)
    private val hasGuestsProperty: Property<Boolean> = Property(false)

    val users: IViewableList<RdUserModel> = usersList
    val connectableUsers: IViewableList<ConnectableUser> = connectableUsersList
    val me: IPropertyView<RdUserModel?> = meProperty
    val followers: IViewableList<RdUserModel> = followersList
    val lead: IPropertyView<RdUserModel?> = leadProperty
    val sessionEnabled: IPropertyView<Boolean> = sessionEnabledProperty
    val hasGuests: IPropertyView<Boolean> = hasGuestsProperty

    init {
        // Recomputed on every change to users: true if any entry is neither owner nor local, so a
        // roster holding only an owner yields false.
        usersList.advise(serviceLifetime) {
            hasGuestsProperty.value = usersList.any { !it.isOwner && !it.isMe }
        }
        // Keeps connectableUsers in step with users, wrapping each added user with a connected
        // flag that starts true, so getConnectedUsers includes it until the flag is set false.
        usersList.flowInto(serviceLifetime, connectableUsersList) { ConnectableUser(it, Property(true)) }

        // EditorMarkService should be created
        if (!ApplicationManager.getApplication().isHeadlessEnvironment) {
            // Creates the editor mark service on the first change to users, and only outside
            // headless mode.
            usersList.adviseOnce(serviceLifetime) {
                CodeWithMeEditorMarkService.getInstance(project)
            }
        }
    }

    protected fun registerUser(lifetime: Lifetime, user: RdUserModel) {
        if (user.isMe) {
            logger.debug { "Register new user. Me: ${user.userId.clientIdValue} : ${user.name}" }
            // The local user never enters users; it is held in me for the given lifetime.
            this.meProperty.setValue(lifetime, user)
        } else {
            logger.debug { "Register new user. New user: ${user.userId.clientIdValue} : ${user.name}" }
            usersList.addUnique(lifetime, user)
        }
    }

    fun getConnectedUsers(): List<RdUserModel> {
        return connectableUsersList.asSequence().filter { it.connected.value == true }.map { it.user }.toList()
    }

    open val cwmActionsAllowed: Boolean = true

    abstract fun jumpTo(user: RdUserModel)

    abstract fun startFollowing(user: RdUserModel)

    fun stopFollowingOrSync() {
        val userWeAreFollowingNow = lead.value
        // In full sync with the current lead, requestStopFollowing goes to it first; stopFollowing
        // runs in every case, even with no lead.
        if (userWeAreFollowingNow != null && isFullSyncWith(userWeAreFollowingNow)) {
            requestStopFollowing(userWeAreFollowingNow)
        }
        stopFollowing()
    }

    abstract fun stopFollowing()

    abstract fun requestFollowing(user: RdUserModel, force: Boolean)

    abstract fun requestStopFollowing(user: RdUserModel)

    fun requestOtherToFollow() {
        // Stops following, then forcibly requests following from every entry in users, which never
        // holds the local user.
        stopFollowing()
        users.forEach { requestFollowing(it, true) }
    }

    abstract fun getUserById(id: RdUserId): RdUserModel?

    abstract fun getUserProperties(user: RdUserModel): RdUserProperties?

    fun isFullSyncWith(user: RdUserModel): Boolean {
        // Needs both directions: lead A with followers [A, B] gives true for A and false for B,
        // and every user gives false when no lead is set.
        return lead.value == user && followers.contains(user)
    }

    open fun createUserActions(user: RdUserModel): List<AnAction> {
        return listOf(
            createJumpToAction(this, user),
            createFollowAction(this, user),
            createStopFollowingAction(this, user),
            createFullSyncAction(this, user),
        )
    }

    fun hasRecentLead(users: IViewableList<RdUserModel>): Boolean {
        // Returns false when no recent lead is set; otherwise it matches by client id value, so
        // another model instance for the same client still counts.
        if (recentLead.value == null) return false
        val recentClientId = recentLead.value?.userId?.clientIdValue
        return users.stream().anyMatch { it.userId.clientIdValue == recentClientId }
    }

    fun getCWMActionName(): String {
        return when {
            // When me is unset or not the host, the thin-client action name is returned.
            me.value?.isHost == true -> "CWMHostShowPopupAction"
            else -> "CWMThinClientShowPopupAction"
        }
    }
}
