/*
 * Builds the session users' menu. CodeWithMeUsersGroup makes one RdUserActionGroup submenu per
 * user in userComparator order, and each submenu asks the UserManager for that user's actions when
 * it is opened. The helpers below format user names for menus and tooltips. They also create the
 * per-user actions, each visible only when the current lead and sync state allow its step.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.control.icons.CircleFactories
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.isHost
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.codeWithMe.model.RdUserModel

/**
 * The session's users, one submenu each (RdUserActionGroup) holding that user's actions, the host first.
 */
class CodeWithMeUsersGroup : ActionGroup() {
  companion object {
    private const val SHORT_NAME_LENGTH = 20

    /** The host first, then by name. */
    val userComparator: Comparator<RdUserModel> = compareBy<RdUserModel> { !it.isHost }.thenBy { it.name.lowercase() }

    /** The name, shortened to 20 characters when [shortName]; " (host)" added when [withHost]; escaped for HTML tooltips. */
    fun getName(user: RdUserModel, withHost: Boolean = false, isTooltip: Boolean = false, shortName: Boolean = false): String {
      // A long name keeps 19 characters plus an ellipsis, giving 20 in all, so a 25-character name
      // becomes its first 19 characters and "…". Names of 20 or fewer characters stay whole.
      var name = if (shortName && user.name.length > SHORT_NAME_LENGTH) user.name.take(SHORT_NAME_LENGTH - 1) + "…" else user.name
      // Escaping runs after shortening, so the cut never splits an entity. The host suffix added
      // afterwards is not escaped.
      if (isTooltip) name = StringUtil.escapeXmlEntities(name)
      return if (withHost && user.isHost) "$name (${CodeWithMeCommonBundle.message("user.state.host")})" else name
    }

    /** What is said about the user next to the name: "host" for the host, and [text]. */
    fun getAdditionText(user: RdUserModel, text: String?): String? =
      listOfNotNull(CodeWithMeCommonBundle.message("user.state.host").takeIf { user.isHost }, text).joinToString(", ").ifEmpty { null }

    /**
     * The default additionText is "host" for the host and null for others, which gives "Name
     * (host)" or just the shortened name.
     */
    fun getNameWithInfo(user: RdUserModel, additionText: String? = getAdditionText(user, null), shortened: Boolean = true): String {
      val name = getName(user, shortName = shortened)
      return if (additionText == null) name else "$name ($additionText)"
    }
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    // Without an event or a project, the menu is empty.
    val project = e?.project ?: return emptyArray()
    val userManager = UserManager.getInstance(project)
    // A fresh submenu is built for every user on each call, so the list follows users as they join
    // and leave.
    return userManager.users.sortedWith(userComparator).map { RdUserActionGroup(userManager, it) }.toTypedArray()
  }
}

/**
 * A user's submenu; [state] says whether we follow the user, are in full sync with them, or are followed by them.
 */
class RdUserActionGroup(private val userManager: UserManager, val user: RdUserModel) :
  ActionGroup(CodeWithMeUsersGroup.getNameWithInfo(user), true) {
  init {
    // The icon is built once, from the user as they are when the submenu is created.
    templatePresentation.icon = CircleFactories.createUsersIcon(user)
  }

  /**
   * The checks run in order: full sync, then following, then being followed. The first match gives
   * the text, and an empty string means none applies.
   */
  val state: String
    get() = when {
      userManager.isFullSyncWith(user) -> CodeWithMeCommonBundle.message("user.state.full.sync")
      userManager.lead.value == user -> CodeWithMeCommonBundle.message("user.state.following")
      userManager.followers.contains(user) -> CodeWithMeCommonBundle.message("user.state.follows.you")
      else -> ""
    }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = userManager.createUserActions(user).toTypedArray()
}

/**
 * Wraps the same actions as the submenu in a plain group, fixed at the time of the call.
 */
fun UserManager.createActionGroup(user: RdUserModel): ActionGroup = DefaultActionGroup(createUserActions(user))

/** Full sync: we follow the user and the user follows us. */
fun UserManager.startFullSync(user: RdUserModel) {
  // The steps run in order: jumpTo moves to the user, startFollowing makes them our lead, and
  // requestFollowing(user, true) is the step for the user following us.
  jumpTo(user)
  startFollowing(user)
  requestFollowing(user, true)
}

/**
 * The text is the key's message with the user's name as its argument. visible is checked on every
 * update, and false both hides and disables the action.
 */
private fun userAction(key: String, user: RdUserModel, visible: () -> Boolean, perform: () -> Unit): AnAction =
  object : AnAction(CodeWithMeCommonBundle.message(key, user.name)) {
    override fun update(e: AnActionEvent) {
      e.presentation.isEnabledAndVisible = visible()
    }

    override fun actionPerformed(e: AnActionEvent) = perform()
  }

fun createJumpToAction(userManager: UserManager, user: RdUserModel): AnAction =
  userAction("user.action.jump.to", user, { true }) { userManager.jumpTo(user) }

fun createFollowAction(userManager: UserManager, user: RdUserModel): AnAction =
  userAction("user.action.follow", user, { userManager.lead.value != user }) {
    userManager.jumpTo(user)
    userManager.startFollowing(user)
  }

fun createStopFollowingAction(userManager: UserManager, user: RdUserModel): AnAction =
  userAction("user.action.stop.following", user, { userManager.lead.value == user }) { userManager.stopFollowingOrSync() }

fun createFullSyncAction(userManager: UserManager, user: RdUserModel): AnAction =
  userAction("user.action.full.sync", user, { !userManager.isFullSyncWith(user) }) { userManager.startFullSync(user) }
