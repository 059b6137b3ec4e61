/*
 * Adds a user-presence badge to tool window content tabs, drawing circles for the users that a
 * subclass's getUsersFor returns for a given project, tool window id and content. createTabActions
 * walks from the content to its manager, then its UI, then its tool window, and gives at most one
 * action, only when CWM actions are allowed. That action's icon calls getUsersFor again on every
 * availability check, paint and size query, so the badge follows the current user list. Clicking
 * the action does nothing.
 */
package com.intellij.cwm.plugin.common.tabection

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.control.icons.CircleFactories
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.clientId
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ActiveIcon
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.impl.content.ToolWindowContentUi
import com.intellij.openapi.wm.impl.content.tabActions.ContentTabAction
import com.intellij.openapi.wm.impl.content.tabActions.ContentTabActionProvider
import com.intellij.ui.content.Content
import com.intellij.ui.content.impl.ContentManagerImpl
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

abstract class CWMContentTabActionProvider : ContentTabActionProvider {
    override fun createTabActions(content: Content): List<ContentTabAction> {
        // If any of these three casts fails, the tab gets no actions.
        val contentManager = (content.manager as? ContentManagerImpl) ?: return emptyList()
        val contentUi = (contentManager.ui as? ToolWindowContentUi) ?: return emptyList()
        val toolWindow = (contentUi.window as? ToolWindowEx) ?: return emptyList()

        if (!UserManager.getInstance(toolWindow.project).cwmActionsAllowed) {
            return emptyList()
        }

        return listOf(createAction(toolWindow.project, toolWindow.id, content))
    }

    private fun createAction(project: Project, toolWindowId: String, content: Content): ContentTabAction {
        val cwmIcon = CWMUsersIcon(project, toolWindowId, content)
        return object : ContentTabAction(ActiveIcon(cwmIcon)) {

            override fun getAvailable(): Boolean {
                // Checked again each time, so the badge disappears once the user list becomes
                // empty or the project is disposed.
                return !project.isDisposed && getUsersFor(project, toolWindowId, content).isNotEmpty()
            }

            override fun runAction() { }
        }
    }

    /**
     * The order of the returned list decides which users get the first two circles.
     */
    abstract fun getUsersFor(project: Project, toolWindowId: String, content: Content): List<ClientId>

    private inner class CWMUsersIcon(
        val project: Project,
        val toolWindowId: String,
        val content: Content,
    ) : Icon {
        override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
            val users = getUsersFor(project, toolWindowId, content)
            if (users.isEmpty()) {
                return
            }

            // With 5 users this paints two circles and then a "+3" icon.
            val maxCirclesCount = 2
            var offset = 0
            for (i in 0 until users.size.coerceAtMost(maxCirclesCount)) {
                // A client id with no matching user in UserManager is skipped without moving the
                // offset, so fewer circles may be drawn.
                val user = UserManager.getInstance(project).users.firstOrNull { it.clientId == users[i] } ?: continue
                val icon = CircleFactories.createUsersTabIcon(user)
                icon.paintIcon(c, g, x + offset, y)
                offset += icon.iconWidth
            }

            if (users.size > maxCirclesCount) {
                val icon = CircleFactories.createMoreUsersIcon(users.size - maxCirclesCount)
                icon.paintIcon(c, g, x + offset, y)
            }
        }

        // room for the user circles plus the "more users" icon
        override fun getIconWidth(): Int {
            val users = getUsersFor(project, toolWindowId, content)
            // One user gives one ICON_SIZE, two give two, and three or more give three: two
            // circles plus the counter.
            return users.size.coerceAtMost(3) * CircleFactories.ICON_SIZE().toInt()
        }

        override fun getIconHeight(): Int = CircleFactories.ICON_SIZE().toInt()
    }
}
