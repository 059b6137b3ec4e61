// Stand-in for the IDE platform (stubs/): gives the actions shown on a tool-window tab; providers are registered from plugin.xml.
package com.intellij.openapi.wm.impl.content.tabActions

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.ui.content.Content
import java.util.concurrent.CopyOnWriteArrayList

interface ContentTabActionProvider {
  fun createTabActions(content: Content): List<ContentTabAction>

  companion object {
    /** The application's registered providers (filled by the descriptor loader). */
    val registered: MutableList<ContentTabActionProvider> get() = ApplicationManager.getApplication().service<Registered>().providers
  }

  @Service(Service.Level.APP)
  class Registered {
    val providers = CopyOnWriteArrayList<ContentTabActionProvider>()
  }
}
