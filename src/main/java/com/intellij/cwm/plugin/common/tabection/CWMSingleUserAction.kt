/*
 * Editor tab action that shows the circle icon and short name of one session user, the one at
 * position index among the provider's users sorted by userComparator. Instances created with
 * different indexes each show a different slot. The action is hidden when the list has no user at
 * that index, and clicking it does nothing.
 */
package com.intellij.cwm.plugin.common.tabection

import com.intellij.cwm.plugin.common.control.icons.CircleFactories
import com.intellij.cwm.plugin.common.toolbar.CodeWithMeUsersGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.impl.tabActions.base.EditorTabBaseAction
import com.intellij.openapi.fileEditor.impl.tabActions.base.EditorTabDataProvider
import com.jetbrains.codeWithMe.model.RdUserModel

class CWMSingleUserAction(val index: Int, provider: EditorTabDataProvider<RdUserModel>) :
    EditorTabBaseAction<RdUserModel>(provider) {

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }

    override fun actionPerformed(e: AnActionEvent) {
    }

    override fun update(e: AnActionEvent) {
        with(getList(e)) {
            // With index 2 and two users the action is hidden; with three users it shows the third
            // in sorted order.
            e.presentation.isEnabledAndVisible = if (isNotEmpty() && index < this.size) {
                // Sorting on every update means index refers to the comparator order, not to the
                // provider's order.
                val user = sortedWith(CodeWithMeUsersGroup.userComparator)[index]
                val icon = CircleFactories.createUsersTabIcon(user)
                e.presentation.icon = icon
                e.presentation.text = CodeWithMeUsersGroup.getName(user, shortName = true)
                true
            } else false
        }

        super.update(e)
    }
}
