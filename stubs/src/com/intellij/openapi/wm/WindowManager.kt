// Stand-in for the IDE platform (stubs/): the project frames of the application.
package com.intellij.openapi.wm

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.awt.Window
import javax.swing.JComponent
import javax.swing.JFrame

interface IdeFrame {
  /** The frame's root component: every component of the frame is inside it. */
  val component: JComponent
}

@Service(Service.Level.APP)
class WindowManager {
  companion object {
    fun getInstance(): WindowManager = ApplicationManager.getApplication().service()
  }

  private val frames = java.util.concurrent.ConcurrentHashMap<Project, IdeFrame>()

  internal fun register(project: Project, frame: IdeFrame?) {
    if (frame == null) frames.remove(project) else frames[project] = frame
  }

  fun getFrame(project: Project?): JFrame? = project?.let { frames[it] as? JFrame }
  fun getIdeFrame(project: Project?): IdeFrame? = project?.let { frames[it] }
  fun findProject(window: Window): Project? = frames.entries.firstOrNull { it.value === window }?.key
}
