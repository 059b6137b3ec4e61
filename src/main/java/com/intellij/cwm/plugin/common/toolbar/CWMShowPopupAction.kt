/*
 * Provides the base toolbar and menu action that opens the Code With Me popup, with concrete
 * subclasses supplying its text and description. Each update sets the base icon and then,
 * depending on where the action is placed, decorates it to show whether a session is active. On
 * the first update outside the main menu, it subscribes to the user manager's session-enabled flag
 * and records whether a session has ever been enabled. It drops that subscription on the first
 * later update after the session has been enabled. The session state is read through `isAccessOn`,
 * and a helper finds the showing popup button in the IDE frame.
 */
package com.intellij.cwm.plugin.common.toolbar

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.actionSystem.ex.TooltipDescriptionProvider
import com.intellij.openapi.actionSystem.ex.TooltipLinkProvider
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.IconManager
import com.intellij.ui.LayeredIcon
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.IconUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.Property

import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

abstract class CWMShowPopupAction : CWMAction(), CustomComponentAction, DumbAware, TooltipLinkProvider,
  TooltipDescriptionProvider, Toggleable {
  /**
   * `doUpdate` runs on the background update thread, so it only touches the presentation and
   * reactive state, not Swing components.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  companion object {
    /**
     * Walks the component tree of the project's IDE frame and returns the first showing
     * `ActionButton` that is also a `CwmShowPopupButton`. It returns null when the project has no
     * frame or no such button is showing.
     */
    fun findCurrentShowPopupButton(project: Project): ActionButton? {
      val frame = WindowManager.getInstance().getIdeFrame(project) ?: return null
      return UIUtil.uiTraverser(frame.component)
        .filter(CWMPopupHandler.CwmShowPopupButton::class.java)
        .filter { (it as? ActionButton)?.isShowing ?: false }
        .first() as? ActionButton
    }

    private fun isExperimentalToolbar(place: String): Boolean = ExperimentalUI.isNewUI() && ActionPlaces.MAIN_TOOLBAR == place

  }

  /**
   * Stays null until the first update outside the main menu. It starts at true and becomes false
   * the first time `sessionEnabled` reports true, and nothing here sets it back to true.
   */
  private var sessionWasNotInitialized: Property<Boolean>? = null
  /**
   * Each `next()` call terminates the previous lifetime, so at most one `sessionEnabled`
   * subscription is alive at a time.
   */
  private val lifetimes = SequentialLifetimes(Lifetime.Eternal)

  private val learnMore = CodeWithMeCommonBundle.message("code.with.me.learn.more")
  private val learnMoreLink = CodeWithMeCommonBundle.message("code.with.me.learn.more.link")

  override fun doUpdate(e: AnActionEvent) {
    e.presentation.icon = AllIcons.CodeWithMe.CwmAccess
    e.presentation.hoveredIcon = e.presentation.icon
    // Main-menu entries show only the product name with an ellipsis and skip the session tracking
    // and icon logic below.
    if (e.place == ActionPlaces.MAIN_MENU) {
      e.presentation.text = PlatformSplitBundle.message("product.name") + "..."
      e.presentation.description = PlatformSplitBundle.message("product.name") + "..."
      return
    }

    // Every place other than the main menu assumes a project is present; a null project throws
    // here.
    val project = e.project!!
    val userManager = UserManager.getInstance(project)
    if (sessionWasNotInitialized == null) {
      sessionWasNotInitialized = Property<Boolean>(true)
      userManager.sessionEnabled.advise(lifetimes.next()) {
        if (sessionWasNotInitialized!!.value == true && it) {
          sessionWasNotInitialized!!.set(false)
        }
      }
    }
    else if (sessionWasNotInitialized!!.value == false) {
      // The flag can no longer change once it is false, so the subscription is ended on the next
      // update after the flip.
      lifetimes.terminateCurrent()
    }

    // The new-UI main toolbar gets a badge on the plain icon. The navigation bar and the old-UI
    // main toolbar get icons with a drop-down arrow. Other places keep the plain icon.
    if (isExperimentalToolbar(e.place)) {
      updateMainToolbarIcons(e.presentation, userManager)
    }
    else if (e.place == ActionPlaces.NAVIGATION_BAR_TOOLBAR || e.place == ActionPlaces.MAIN_TOOLBAR) {
      updateIcons(e.presentation, userManager)
    }
  }

  /**
   * The text and description come from the subclass, except in the main menu, where `doUpdate`
   * sets them.
   */
  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    if (place != ActionPlaces.MAIN_MENU) {
      presentation.text = getText()
      presentation.description = getDescription()
    }
    return JPanel()
  }

  private fun updateMainToolbarIcons(presentation: Presentation, userManager: UserManager) {
    // The badge appears only after a session has been enabled at least once and access is
    // currently on. Otherwise the plain icon set in `doUpdate` stays.
    if (sessionWasNotInitialized!!.value != true && isAccessOn(userManager)) {
      val iconManager = IconManager.getInstance()
      presentation.icon = presentation.icon?.let { iconManager.withIconBadge(it, JBUI.CurrentTheme.IconBadge.SUCCESS) }
      presentation.hoveredIcon = presentation.hoveredIcon?.let { iconManager.withIconBadge(it, JBUI.CurrentTheme.IconBadge.SUCCESS) }
    }
  }

  private fun updateIcons(presentation: Presentation, userManager: UserManager) {
    // For example, before any session is enabled the plain access icon is shown even if test-mode
    // users exist. After that, the on or off icon follows `isAccessOn`.
    presentation.icon = when {
      sessionWasNotInitialized!!.value == true -> layeredIconWithArrowDown(AllIcons.CodeWithMe.CwmAccess)
      isAccessOn(userManager) -> layeredIconWithArrowDown(AllIcons.CodeWithMe.CwmAccessOn)
      else -> layeredIconWithArrowDown(AllIcons.CodeWithMe.CwmAccessOff)
    }
    updateHoveredIcon(presentation)
  }

  /**
   * `&&` binds tighter than `||`, so this is true when the session is enabled, or when the
   * `cwm.ui.test.mode` system property is set and at least one user exists.
   */
  private fun isAccessOn(userManager: UserManager) = userManager.users.size > 0 && java.lang.Boolean.getBoolean("cwm.ui.test.mode") || userManager.sessionEnabled.value

  private fun layeredIconWithArrowDown(icon: Icon): LayeredIcon {
    return LayeredIcon(2).apply {
      setIcon(icon, 0, 0, 0)
      // The triangle is layered over the main icon, offset by 18 horizontally and 7.5 vertically
      // (truncated to an int), both scaled for the display.
      setIcon(AllIcons.General.ButtonDropTriangle, 1, JBUI.scale(18), JBUIScale.scale(7.5f).toInt())
    }
  }

  private fun updateHoveredIcon(presentation: Presentation) {
    presentation.hoveredIcon = LayeredIcon(2).apply {
      // The hover background is drawn as a colorized empty icon under the normal icon, so this
      // must run after `presentation.icon` has been assigned.
      setIcon(IconUtil.colorize(IconUtil.getEmptyIcon(true), JBUI.CurrentTheme.ActionButton.hoverBackground()), 0, 0)
      setIcon(presentation.icon!!, 1, 0)
    }
  }

  abstract fun getText(): String
  abstract fun getDescription(): String


  override fun getTooltipLink(owner: JComponent?): TooltipLinkProvider.TooltipLink? {
    return TooltipLinkProvider.TooltipLink(learnMore) { BrowserUtil.browse(learnMoreLink) }
  }
}
