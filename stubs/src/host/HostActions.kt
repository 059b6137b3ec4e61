// Stand-in for the host side of the plug-in (stubs/): the host's session button and its new-UI popup.
package host

import com.intellij.cwm.plugin.common.connection.CwmConnectionStatusService
import com.intellij.cwm.plugin.common.toolbar.CWMNewStartSessionPopup
import com.intellij.cwm.plugin.common.toolbar.CWMPopupHandler
import com.intellij.cwm.plugin.common.toolbar.CWMPopupHandlerNewUI
import com.intellij.cwm.plugin.common.toolbar.CWMPopupHandlerOldUI
import com.intellij.cwm.plugin.common.toolbar.CWMShowPopupAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

/** "CWMHostShowPopupAction": opens the session popup of the current UI. */
class HostShowPopupAction : CWMShowPopupAction() {
  private val handler: CWMPopupHandler get() = if (CWMPopupHandler.showNewStartSessionPopup) HostPopupHandlerNewUI else CWMPopupHandlerOldUI

  override fun getText() = "Session"
  override fun getDescription() = "Session: users, access and call"

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    super.createCustomComponent(presentation, place)
    return handler.createCustomComponent(this, presentation, place)
  }

  override fun actionPerformed(e: AnActionEvent) = handler.actionPerformed(e)
}

object HostPopupHandlerNewUI : CWMPopupHandlerNewUI {
  override fun createPopup(project: Project, event: AnActionEvent): CWMNewStartSessionPopup = HostStartSessionPopup(event)
}

/** The host's panes of the new-UI popup: the user list, and the red button that ends the session. */
class HostStartSessionPopup(event: AnActionEvent) : CWMNewStartSessionPopup(event) {
  override val companyName: String? get() = CwmConnectionStatusService.getInstance().companyName.value

  override fun createMiddlePane(): JComponent = panel {
    row { cell(myUserList).align(Align.FILL) }
  }

  override fun createBottomPane(): JComponent = panel {
    row { createRedButton("End Session") { HostSession.of(event.project!!).endSession() } }
  }
}
