/*
 * Builds the Code With Me toolbar combobox popup: an action-group list with a header that can open
 * a side submenu and a licence footer. The constructor wires the header and footer after the base
 * popup is built, because both need the base popup's project. Header clicks call
 * showHeaderSubMenu, which opens a child list to the right of the popup's content. Each row's
 * state comes from its RdUserActionGroup, and the footer's registration is tied to a lifetime
 * nested in the popup.
 */
package com.intellij.cwm.plugin.common.toolbar.combobox

import com.intellij.cwm.plugin.common.connection.CwmConnectionStatusService
import com.intellij.cwm.plugin.common.toolbar.RdUserActionGroup
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.isHost
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.util.Condition
import com.intellij.ui.popup.ActionPopupOptions
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.ui.popup.StateActionGroupPopup
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.PositionTracker
import com.intellij.util.ui.UIUtil
import net.miginfocom.swing.MigLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Opens a list of actions from the group with disabled actions optionally shown and an optional
 * preselect condition, and with no title.
 */
class CWMPopup(
    group: DefaultActionGroup,
    val dataContext: DataContext,
    private val shouldShowDisabledActions: Boolean,
    onDispose: Runnable,
    maxRows: Int,
    autoSelection: Boolean,
    private val preselectCondition: Condition<AnAction>?
) : StateActionGroupPopup(
    "",
    group,
    dataContext,
    ActionPlaces.getPopupPlace("CWMPopup"),
    PresentationFactory(),
    ActionPopupOptions.create(
        false,
        true,
        shouldShowDisabledActions,
        false,
        maxRows,
        autoSelection,
        preselectCondition
    ),
    onDispose,
    { action: AnAction ->
        if (action is RdUserActionGroup) {
            // Only user groups supply a row state, which the state popup uses for that row.
            action.state
        } else {
            // Other actions have no state.
            null
        }
    }
), PositionTracker.Client<CWMPopup> {
    private val userManager: UserManager

    init {
        // project comes from the base popup, so this must run in init and before the footer reads
        // userManager.
        userManager = UserManager.getInstance(project)

        // The submenu is built against the context of the component that opened the popup, not
        // against the popup's own data context.
        val context =
            DataManager.getInstance().getDataContext(PlatformCoreDataKeys.CONTEXT_COMPONENT.getData(dataContext))

        // The first callback closes the whole popup; the second receives the clicked header
        // component and opens the submenu next to it.
        val header = CWMComboboxHeader(project, createLifetime(), {
            cancel()
        }, { component: JComponent ->
            val actionGroup =
                ActionManager.getInstance().getAction("CodeWithMeHeaderMenuGroup")

            // If no ActionGroup is registered under this id, the click does nothing.
            if (actionGroup is ActionGroup) {
                // The options match the main popup except maxRows is -1 instead of the caller's
                // limit.
                val subStep = PopupFactoryImpl.ActionGroupPopup.createStep(
                    null, actionGroup, context,
                    ActionPlaces.getPopupPlace("CWMPopup"),
                    PresentationFactory(),
                    ActionPopupOptions.create(false, true, shouldShowDisabledActions,
                        false, -1, autoSelection,
                        preselectCondition
                    )
                )
                showHeaderSubMenu(subStep, component)
            }
        })
        setHeaderComponent(header.view)

        // Typing does not filter the list.
        speedSearch.isEnabled = false

        val footer: CWMLicenseFooter = object : CWMLicenseFooter() {
            override val panel: JPanel = JPanel(
                MigLayout("ins 2 4 2 4, fillx, gap 0", "[]push[]", "[min!]")
            ).apply {
                add(description)

                // The buy button is added only if the current user is known and is the host at
                // construction time; it is not added later if that changes.
                val me = userManager.me.value
                if (me != null && me.isHost) {
                    add(buyButton)
                }
                setBorder(JBUI.Borders.empty())
                setOpaque(true)

                // Falls back to the tooltip background when the colour scheme defines no
                // notification colour.
                background = EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.NOTIFICATION_BACKGROUND)
                    ?: UIUtil.getToolTipBackground()
            }
        }
        setFooterComponent(footer.panel)

        // The footer's registration lasts only as long as the popup.
        val lifetime = defineNestedLifetime()
        registerFooter(footer, CwmConnectionStatusService.getInstance(), userManager, lifetime)
    }

    private fun showHeaderSubMenu(nextStep: ListPopupStep<*>, component: JComponent) {
        // Replaces any earlier child popup reference with the new submenu.
        myChild = createPopup(this, nextStep, null)
        if (myChild is ListPopupImpl) {
            // Selection changes in the submenu reach the same listeners as the main list.
            for (listener in this.list.listSelectionListeners) {
                (myChild as ListPopupImpl).addListSelectionListener(listener)
            }
        }
        val componentLocation = component.locationOnScreen
        val content = this.getContent()
        // Example: content at x=100, width 300 puts the submenu at x=402, two pixels right of the
        // popup, level with the clicked header item.
        myChild.show(
            content,
            content.locationOnScreen.x + content.width + 2,
            componentLocation.y,
            true
        )
    }

    // Empty, so position tracking never moves or resizes the popup.
    override fun revalidate(tracker: PositionTracker<CWMPopup>) {
    }

    override fun revalidate() {
    }
}
