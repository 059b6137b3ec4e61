/*
 * When a telephony session starts and calls are meant to show in the tool window, puts the
 * session's component into a fixed first chat tab of the Code With Me window and brings it
 * forward. The work waits on the manager's registration flag, so the tab is added once the window
 * exists. It is removed again when the flag turns false or the session lifetime ends.
 */
package com.intellij.cwm.plugin.common.toolWindow

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.telephony.TelephonyManager
import com.intellij.cwm.plugin.common.telephony.TelephonySession
import com.intellij.cwm.plugin.common.telephony.TelephonySessionListener
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.whenTrue

class TelephonyToolWindowSessionListener(val project: Project) : TelephonySessionListener {

  override fun telephonySessionCreated(lifetime: Lifetime, session: TelephonySession) {
    // With this setting off, the session gets no tab and no subscription.
    if (!TelephonyManager.getInstance(project).shouldShowCallInToolwindow) return

    // The block receives a lifetime that lasts only while the flag is true and the session lives.
    // A later re-registration runs the block again and adds a fresh tab.
    CodeWithMeToolWindowManager.getInstance(project).toolWindowRegistered.whenTrue(lifetime) {
      val toolWindow = ToolWindowManager.getInstance(project)
        .getToolWindow(CodeWithMeToolWindowFactory.codeWithMeToolWindowID)

      if (toolWindow == null) {
        logger.error("tool window for id '${CodeWithMeToolWindowFactory.codeWithMeToolWindowID}' is null")
        return@whenTrue
      }

      // Shared between the setup and teardown blocks, so teardown removes exactly the tab that
      // setup created.
      var content: Content? = null
      it.bracketIfAlive({
        val contentManager = toolWindow.contentManager

        val panel = SimpleToolWindowPanel(true, true).apply {
          setContent(session.component)
        }
        content = contentManager.factory.createContent(panel, CodeWithMeCommonBundle.message("toolwindow.factory.title.chat"), true).apply {
          isCloseable = false
        }
        // Index 0 puts the chat tab before any tabs already present.
        content!!.let { contentManager.addContent(it, 0) }

        // Any tab added later gives the selection back to the chat tab, which is found by its
        // title, so the chat stays in front.
        // The listener is removed when the lifetime ends, so it does not outlive the chat tab.
        val listener = object : ContentManagerListener {
          override fun contentAdded(event: ContentManagerEvent) {
            val chatContent = contentManager.findContent(CodeWithMeCommonBundle.message("toolwindow.factory.title.chat"))
            if (chatContent != null && event.content != chatContent) {
              contentManager.setSelectedContent(chatContent)
            }
          }
        }
        contentManager.addContentManagerListener(listener)
        it.onTermination { contentManager.removeContentManagerListener(listener) }

        content?.let {
          contentManager.setSelectedContent(it)
          // Showing is posted to the UI thread under the session lifetime, so it does not run once
          // the session has ended.
          lifetime.launchOnUi {
            toolWindow.show()
          }
        }
      }) {
        // Runs when the bracket's lifetime ends. Passing true to removeContent also disposes the
        // removed tab.
        val contentManager = toolWindow.contentManager

        content?.let {
          contentManager.removeContent(it, true)
        } ?: logger.error("content is null")
      }
    }
  }

  companion object {
    private val logger = Logger.getInstance(TelephonyToolWindowSessionListener::class.java)
  }
}
