// Stand-in for the IDE platform (stubs/): the application; headless exactly when AWT is.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import java.awt.GraphicsEnvironment
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SwingDispatcher

open class Application : ComponentManager(null) {
  val isHeadlessEnvironment: Boolean get() = GraphicsEnvironment.isHeadless()

  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
}

object ApplicationManager {
  private var application: Application? = null

  /**
   * Made on first use in this stub; the platform gives null until its application is set.
   */
  @JvmStatic
  @Synchronized
  fun getApplication(): Application = application ?: Application().also { application = it }

  /** Replaces the application, e.g. for a fresh start in tests; the old one is disposed. */
  @JvmStatic
  @Synchronized
  fun setApplication(newApplication: Application?) {
    application?.let { com.intellij.openapi.util.Disposer.dispose(it) }
    application = newApplication
  }
}

/** The Swing event dispatch thread. */
val Dispatchers.EDT: CoroutineDispatcher get() = SwingDispatcher
val Dispatchers.UI: CoroutineDispatcher get() = SwingDispatcher
val Dispatchers.UiWithModelAccess: CoroutineDispatcher get() = SwingDispatcher
