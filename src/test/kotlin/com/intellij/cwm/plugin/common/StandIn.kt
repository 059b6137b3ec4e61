package com.intellij.cwm.plugin.common

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import host.HostSession
import host.Options
import java.io.File
import javax.swing.SwingUtilities

/** Test support: the headless stand-in IDE, started afresh with the module loaded from plugin.xml. */
object StandIn {
  fun start(vararg guests: String, callUrl: String? = null): HostSession {
    // Clearing the application on the event dispatch thread lets each start build a fresh IDE
    // instead of reusing the previous test's.
    edt { ApplicationManager.setApplication(null) }
    return HostSession.start(Options(guests.toList(), callUrl = callUrl, projectDir = File("."), file = "README.md"))
  }

  fun <T> edt(block: () -> T): T {
    // invokeAndWait throws when called on the event dispatch thread, so there the block runs
    // directly.
    if (SwingUtilities.isEventDispatchThread()) return block()
    var result: Result<T>? = null
    // runCatching carries an exception back to the calling thread, where getOrThrow rethrows it.
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
  }

  /** Runs what is queued on the event dispatch thread, repeatedly, so later posts run too. */
  fun flush(times: Int = 3) = repeat(times) { edt {} }

  /**
   * The project is returned for the PROJECT key and extra supplies every other id; unknown ids
   * give null.
   */
  fun context(project: Project?, extra: Map<String, Any?> = emptyMap()) =
    DataContext { id -> if (id == CommonDataKeys.PROJECT.name) project else extra[id] }

  /** Updates the action at [place] and returns its presentation. */
  fun update(action: AnAction, project: Project?, place: String = ActionPlaces.MAIN_TOOLBAR, presentation: Presentation = action.templatePresentation.clone()) =
    presentation.also { edt { action.update(AnActionEvent(context(project), it, place, null, false)) } }
}
