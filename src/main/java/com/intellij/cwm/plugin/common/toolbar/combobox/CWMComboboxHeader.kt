/*
 * Builds a popup header row with a bold product title, an access-status label and a "more" button
 * that passes the whole header to the caller's click handler. The label's text and icon follow the
 * UserManager's session-enabled flag and user list through subscriptions tied to the given
 * lifetime. updateState is also called once at construction, so the label reflects current values
 * from the start.
 */
package com.intellij.cwm.plugin.common.toolbar.combobox

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.ui.components.IconLabelButton
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

class CWMComboboxHeader(
  val project: Project,
  val lifetime: Lifetime,
  val close: () -> Unit,
  onClickHandler: (JComponent) -> Unit,
) {
  /**
   * The padded "no access" text is only the starting value; init replaces it through updateState
   * before the header is shown.
   */
  private val statusLabel = JLabel("  ${CodeWithMeCommonBundle.message("product.status.no.access")} ").also {
    it.foreground = com.intellij.util.ui.UIUtil.getLabelInfoForeground()
  }
  private val mainPanel: JPanel

  val view: JComponent get() = mainPanel

  init {
    val titlePanel = JPanel(MigLayout("ins 4 8 4 7, gap 10, novisualpadding, center, fillx", "[min!]push[min!]", "[min!]")).apply {
      add(object : JLabel(PlatformSplitBundle.message("product.name")) {
        override fun getFont(): Font = JBFont.label().asBold()
      })
      add(statusLabel, "ax right")
      isOpaque = false
    }

    mainPanel = JPanel(MigLayout("ins 2 4 2 4, novisualpadding, center, fillx", "push[]push[min!]", "[min!]")).apply {
      add(titlePanel, "grow, wmin 150")
      // view returns mainPanel, so the handler receives the whole header, not the button.
      add(IconLabelButton(AllIcons.Actions.More) { onClickHandler(view) })
      isOpaque = true
      background = com.intellij.util.ui.JBUI.CurrentTheme.Popup.headerBackground(true)
    }

    // Both subscriptions end when lifetime terminates, and updateState may then no longer touch
    // the label.
    UserManager.getInstance(project).also { userManager ->
      userManager.sessionEnabled.advise(lifetime) { updateState(userManager) }
      userManager.users.advise(lifetime) { updateState(userManager) }
      updateState(userManager)
    }
  }

  private fun updateState(userManager: UserManager) {
    // Access is shown when the session is enabled, or when at least one user exists and the JVM
    // system property cwm.ui.test.mode is "true"; for example, session disabled with two users and
    // the property unset gives "no access".
    val isEnabled = (userManager.users.isNotEmpty() && java.lang.Boolean.getBoolean("cwm.ui.test.mode")) || userManager.sessionEnabled.value
    when {
      isEnabled -> {
        statusLabel.text = CodeWithMeCommonBundle.message("product.status.access.enabled")
        statusLabel.icon = AllIcons.CodeWithMe.CwmAccessDotOn
      }
      else -> {
        statusLabel.text = CodeWithMeCommonBundle.message("product.status.no.access")
        statusLabel.icon = null
      }
    }
  }

}
