// Stand-in for the IDE platform (stubs/): tool windows of a project, registered with and shown by its ToolWindowManager.
package com.intellij.openapi.wm

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.openapi.wm.impl.ToolWindowImpl
import com.intellij.ui.content.ContentManager
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon
import javax.swing.JComponent

interface ToolWindow {
  val id: String
  val project: Project
  val contentManager: ContentManager
  val contentManagerIfCreated: ContentManager?
  val isVisible: Boolean
  /** The tool window's content area (tabs and the selected tab); its parent is the decorator. */
  val component: JComponent
  fun show()
  fun hide()
  fun setIcon(icon: Icon)
  fun setTitle(title: String)
  fun setToHideOnEmptyContent(hideOnEmpty: Boolean)
}

/** The stand-in project frame has one tool-window area, on the right. */
enum class ToolWindowAnchor { RIGHT }

interface ToolWindowFactory {
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
}

class RegisterToolWindowTask(
  val id: String,
  val icon: Icon? = null,
  val anchor: ToolWindowAnchor = ToolWindowAnchor.RIGHT,
  val sideTool: Boolean = false,
  val canCloseContent: Boolean = true,
  val canWorkInDumbMode: Boolean = true,
  val shouldBeAvailable: Boolean = true,
  val contentFactory: ToolWindowFactory? = null,
)

/**
 * The registered tool windows in order; at most one is visible at a time (they share the frame's area), and the
 * last one shown is the active one. Registration and removal are published on [ToolWindowManagerListener.TOPIC].
 */
@Service(Service.Level.PROJECT)
class ToolWindowManager(private val project: Project) {
  companion object {
    fun getInstance(project: Project): ToolWindowManager = project.service()
  }

  private val windows = LinkedHashMap<String, ToolWindowImpl>()
  /** Told of every registration, removal, show, hide, icon or title change (the project frame follows them). */
  internal val changeListeners = CopyOnWriteArrayList<() -> Unit>()

  val toolWindows: List<ToolWindow> get() = synchronized(windows) { windows.values.toList() }

  val activeToolWindowId: String?
    get() = synchronized(windows) { windows.values.filter { it.isVisible }.maxByOrNull { it.shownAt }?.id }

  fun getToolWindow(id: String?): ToolWindow? = synchronized(windows) { windows[id] }

  fun registerToolWindow(task: RegisterToolWindowTask): ToolWindow {
    val window = synchronized(windows) {
      require(task.id !in windows) { "Tool window '${task.id}' is already registered" }
      ToolWindowImpl(project, task.id, this).also { windows[task.id] = it }
    }
    task.icon?.let { window.setIcon(it) }
    task.contentFactory?.createToolWindowContent(project, window)
    project.messageBus.syncPublisher(ToolWindowManagerListener.TOPIC).toolWindowsRegistered(listOf(task.id), this)
    fireChanged()
    return window
  }

  fun unregisterToolWindow(id: String) {
    val window = synchronized(windows) { windows.remove(id) } ?: return
    project.messageBus.syncPublisher(ToolWindowManagerListener.TOPIC).toolWindowUnregistered(id, window)
    fireChanged()
  }

  internal fun setVisible(window: ToolWindowImpl, visible: Boolean) {
    if (visible) toolWindows.filter { it !== window && it.isVisible }.forEach { (it as ToolWindowImpl).visible = false }
    window.visible = visible
    fireChanged()
  }

  internal fun fireChanged() = changeListeners.forEach { it() }
}
