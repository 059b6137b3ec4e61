// Stand-in for the IDE platform (stubs/): opens help topics through the registered web help providers and BrowserUtil.
package com.intellij.openapi.help

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import java.util.concurrent.CopyOnWriteArrayList

@Service(Service.Level.APP)
class HelpManager {
  companion object {
    private val log = Logger.getInstance(HelpManager::class.java)
    fun getInstance(): HelpManager = ApplicationManager.getApplication().service()
  }

  /** The registered providers (filled by the descriptor loader). */
  val providers = CopyOnWriteArrayList<WebHelpProvider>()

  /** A topic goes to the provider whose prefix it starts with; its address is opened in the browser. */
  fun invokeHelp(topic: String?) {
    val provider = topic?.let { providers.firstOrNull { p -> it.startsWith(p.helpTopicPrefix) } }
                   ?: return log.warn("No help for topic $topic")
    BrowserUtil.browse(provider.getHelpPageUrl(topic))
  }
}
