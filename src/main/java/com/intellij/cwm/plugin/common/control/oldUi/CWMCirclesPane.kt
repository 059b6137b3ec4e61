/*
 * Keeps an old-UI panel of user circles and a counter in step with a UserManager. show subscribes
 * to the users, the lead and the followers under a nested lifetime and rebuilds at once, and hide
 * ends that lifetime and empties the panel. Circles are reused by position, and only as many are
 * added or dropped as needed to match the count from getUsersForCirclePanel.
 */
package com.intellij.cwm.plugin.common.control.oldUi

import com.intellij.cwm.plugin.common.control.circleShowUserGroupPopup
import com.intellij.cwm.plugin.common.control.getCircleTooltipText
import com.intellij.cwm.plugin.common.control.getUsersForCirclePanel
import com.intellij.cwm.plugin.common.control.toggleCircleFollowState
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import javax.swing.JComponent
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

/**
 * The old UI's row of user circles (at most three) and the "+N" counter; it follows the users, the lead and the
 * followers while shown.
 */
internal class CWMCirclesPane {
  private val panel = JPanel(MigLayout("ins 0, novisualpadding, gap 0, hidemode 3")).apply { isOpaque = false }
  private val counter = RdUserCounter()
  private val circles = ArrayList<RdUserCircle>()
  private var subscription: LifetimeDefinition? = null

  val view: JComponent = panel

  fun show(userManager: UserManager, lifetime: Lifetime) {
    // Ending any earlier subscription first keeps a repeated show from leaving old listeners that
    // still call update.
    subscription?.terminate()
    val nested = lifetime.createNested().also { subscription = it }
    userManager.users.advise(nested) { update(userManager) }
    userManager.lead.advise(nested) { update(userManager) }
    userManager.followers.advise(nested) { update(userManager) }
    update(userManager)
  }

  fun hide() {
    subscription?.terminate()
    subscription = null
    circles.clear()
    panel.removeAll()
    panel.revalidate()
    panel.repaint()
  }

  private fun update(userManager: UserManager) {
    val project = userManager.project
    val visible = getUsersForCirclePanel(circles.mapNotNull { it.getUserModel() }, userManager)
    while (circles.size > visible.size) circles.removeAt(circles.size - 1)
    while (circles.size < visible.size) {
      // The handlers take the user as a parameter instead of capturing one, which lets a circle be
      // reused for another user.
      circles.add(RdUserCircle(
        onLeftClick = { user, _ -> toggleCircleFollowState(project, user) },
        onRightClick = { user, e -> circleShowUserGroupPopup(project, user, RelativePoint(e.component, e.point)) },
        getTooltip = { user -> getCircleTooltipText(userManager.lead.value, user) },
      ))
    }
    // Every circle gets its user and a state recomputed from the manager on each change, not just
    // the new circles.
    visible.forEachIndexed { i, user -> circles[i].apply { update(user); state = stateOf(userManager, user) } }
    // The panel is emptied and refilled so its children follow circles in order, with the counter
    // always last.
    panel.removeAll()
    circles.forEach { panel.add(it.view) }
    // The counter's visibility is whatever updateCounter returns.
    counter.isVisible = counter.updateCounter(userManager)
    panel.add(counter)
    panel.revalidate()
    panel.repaint()
  }

  private fun stateOf(userManager: UserManager, user: RdUserModel): Circle.CircleState = when {
    // Full sync is checked before the lead, so a lead in full sync shows as FULL_SYNC, not
    // FOLLOWED.
    userManager.isFullSyncWith(user) -> Circle.CircleState.FULL_SYNC
    userManager.lead.value == user -> Circle.CircleState.FOLLOWED
    else -> Circle.CircleState.NORMAL
  }
}
