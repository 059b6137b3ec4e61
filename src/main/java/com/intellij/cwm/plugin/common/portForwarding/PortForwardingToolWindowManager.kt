/*
 * Manages one non-closeable port forwarding tab in the "Code With Me" tool window of a project,
 * exposed as a project service. Subclasses supply the Swing component and decide when to call the
 * protected add and remove methods. The private content field is the only state: adding sets it
 * and removing clears it, so calls are expected to alternate add, then remove. A repeated add or a
 * missing window is logged rather than thrown.
 */
package com.intellij.cwm.plugin.common.portForwarding

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.jetbrains.rd.platform.util.idea.LifetimedService
import org.jetbrains.annotations.ApiStatus
import javax.swing.JComponent

@ApiStatus.Internal
abstract class PortForwardingToolWindowManager(protected val project: Project) : LifetimedService() {
  /**
   * Null means no tab is currently installed by this manager.
   */
  private var content: Content? = null

  companion object {
    private val logger = Logger.getInstance(PortForwardingToolWindowManager::class.java)
    fun getInstance(project: Project): PortForwardingToolWindowManager = project.service()
  }

  abstract fun getComponent(): JComponent

  protected fun addPanelToToolWindow() {
    if (content != null) {
      logger.warn("Tried to create content pane, when one was already allocated!")
      return
    }
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Code With Me")
    if (toolWindow == null) {
      logger.error("tool window for id 'Code With Me' is null")
      return
    }
    val contentManager = toolWindow.contentManager
    val panel = SimpleToolWindowPanel(true, true)
    panel.setContent(getComponent())
    // The tab is created with the shared bundle title so the open action can find it by name, and
    // closing is disabled so the tab only goes away through removePanelFromToolWindow.
    content = contentManager.factory.createContent(panel, CodeWithMeCommonBundle.message("portForwarding.portsTabName"), true).apply {
      isCloseable = false
    }
    // Passing the current count as the index appends the tab after any existing ones.
    contentManager.addContent(content!!, contentManager.contentCount)
  }

  protected fun removePanelFromToolWindow() {
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Code With Me")
    if (toolWindow == null) {
      logger.warn("tool window for id 'Code With Me' is null")
    }
    else {
      if (content != null) {
        val contentManager = toolWindow.contentManager
        contentManager.removeContent(content!!, true)
      }
      else {
        logger.error("content is null when it should be removed")
      }
    }
    // The field is cleared even when the window or content was missing, so a later add can install
    // a fresh tab.
    content = null
  }
}
