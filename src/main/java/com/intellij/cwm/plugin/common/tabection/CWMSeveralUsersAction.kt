/*
 * Editor tab action that shows a "+N" counter for users beyond the first maxCirclesCount shown as
 * circles, with an HTML tooltip that names them. Each update asks the provider for the list again
 * on the EDT. It hides the action when there are not more users than circles, then hands over to
 * the base update.
 */
package com.intellij.cwm.plugin.common.tabection

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.control.icons.CircleFactories
import com.intellij.cwm.plugin.common.toolbar.CodeWithMeUsersGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.impl.tabActions.base.EditorTabBaseAction
import com.intellij.openapi.fileEditor.impl.tabActions.base.EditorTabDataProvider
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.jetbrains.codeWithMe.model.RdUserModel

class CWMSeveralUsersAction(private val maxCirclesCount: Int, provider: EditorTabDataProvider<RdUserModel>) :
    EditorTabBaseAction<RdUserModel>(provider) {

    private val maxBeforeCounter = 9
    /**
     * The tooltip names at most this many users and sums up the rest with one bundle line.
     */
    private val maxTooltipCount = 15

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }

    override fun actionPerformed(e: AnActionEvent) {
    }

    override fun update(e: AnActionEvent) {
        with(getList(e)) {
            // With maxCirclesCount 3 and 20 users, the icon reads "+17", the tooltip names 15
            // users, and a final line covers the other 5. With 3 users or fewer, the action is
            // hidden.
            e.presentation.isEnabledAndVisible = if (isNotEmpty() && size > maxCirclesCount) {
                val afterCircles = size - maxCirclesCount
                val icon = CircleFactories.createMoreUsersIcon(afterCircles)

                // Takes the first 15 in provider order, which is not sorted by userComparator as
                // the single-user action's list is.
                val tooltip = this.filterIndexed { index: Int, rdUserModel: RdUserModel -> index < maxTooltipCount }
                val names = tooltip.map { CodeWithMeUsersGroup.getName(it, isTooltip = true, shortName = true) }
                var text = ""
                // Each escaped name goes into its own div inside the html text.
                names.forEach { text += "<div>$it</div>" }
                val moreUsersTooltip = if (this.size > maxTooltipCount) {
                    // Building the line with HtmlChunk escapes the bundle text before it is put
                    // into the raw html string.
                    HtmlBuilder().append(
                        HtmlChunk.div().addText(
                            CodeWithMeCommonBundle.message(
                                "action.several.users.additional.text",
                                this.size - maxTooltipCount
                            )
                        )
                    ).toString()

                } else ""

                e.presentation.icon = icon
                e.presentation.text = "<html>$text$moreUsersTooltip</html>"
                true
            } else false
        }

        // Runs after the presentation is set, whether the action ends up shown or hidden.
        super.update(e)
    }
}
