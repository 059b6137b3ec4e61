/*
 * Shows a row of user circles inside a transparent panel and keeps that row in step with the
 * project of whatever window the panel sits in. When the panel is attached, addNotify looks up the
 * project and updateProject subscribes to the UserManager's users and sessionEnabled signals under
 * one lifetime; when it is detached, removeNotify passes null, which ends that lifetime and hides
 * the circles. Both subscriptions react the same way: show the circles if getUserCountForUserPane
 * is positive, hide them otherwise, then recompute whether the row is visible at all.
 */
package com.intellij.cwm.plugin.common.control.oldUi

import com.intellij.cwm.plugin.common.control.getUserCountForUserPane
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.ide.impl.ProjectUtil
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.ui.ExperimentalUI
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.Lifetime
import net.miginfocom.swing.MigLayout
import javax.swing.JComponent
import javax.swing.JPanel

class CWMControl {
  private var lifetime: LifetimeDefinition? = null

  internal val circles = CWMCirclesPane()
  private var project: Project? = null

  private val panel = object : JPanel(MigLayout("ins 0, novisualpadding, gap 0, hidemode 3")) {
    init {
      isOpaque = false
      border = JBUI.Borders.empty()
    }

    override fun addNotify() {
      super.addNotify()

      val project = ProjectUtil.getProjectForComponent(this)
      updateProject(project)
      // The circles take the panel's foreground each time it is attached, so they match the
      // surrounding toolbar.
      circles.view.foreground = foreground
    }

    override fun removeNotify() {
      // Runs before super.removeNotify, so the subscriptions end as soon as the panel leaves its
      // window.
      updateProject(null)
      super.removeNotify()
    }
  }

  val view: JComponent = panel

  init {
    // The new UI adds the row with no spacing; the old UI adds 3 before it and 4 after it.
    if (ExperimentalUI.isNewUI()) {
      panel.add(circles.view)
    }
    else {
      panel.add(circles.view, "gapafter 4, gapbefore 3")
    }
  }

  internal fun updateProject(project: Project?) {
    // Ending the earlier lifetime first means repeated calls never stack subscriptions; a null or
    // disposed project leaves everything hidden with no lifetime held.
    hideCircle()

    if (project == null || project.isDisposed) return

    this.project = project
    this.project?.let {
      val userManager = UserManager.getInstance(it)
      // The lifetime is nested under the user manager's own lifetime, so it also ends if the
      // manager's lifetime ends.
      this.lifetime = userManager.defineNestedLifetime()
      lifetime!!.apply {
        userManager.users.advise(lifetime) {
          if (getUserCountForUserPane(userManager) > 0) {
            showCircle(userManager, lifetime)
          }
          else {
            circles.hide()
          }

          updateSessionEnabled(project, userManager.sessionEnabled.value)
        }

        userManager.sessionEnabled.advise(lifetime) {
          if (getUserCountForUserPane(userManager) > 0) {
            showCircle(userManager, lifetime)
          }
          else {
            circles.hide()
          }

          updateSessionEnabled(project, it)
        }
      }
    }
  }

  private fun updateSessionEnabled(project: Project, isSessionEnabled: Boolean) {
    // Because && binds tighter than ||, an enabled session always shows the row; with the session
    // off, the row shows only when users exist and either the cwm.ui.test.mode property is set or
    // the IDE runs from sources. Example: session off, two users, normal install gives hidden.
    circles.view.isVisible = isSessionEnabled
                             || getUserCountForUserPane(UserManager.getInstance(project)) > 0
                             && (java.lang.Boolean.getBoolean("cwm.ui.test.mode")
                                 || PluginManagerCore.isRunningFromSources())
  }

  private fun showCircle(userManager: UserManager, lifetime: Lifetime) {
    circles.show(userManager, lifetime)
  }

  private fun hideCircle() {
    lifetime?.terminate()
    lifetime = null

    circles.hide()
  }
}
