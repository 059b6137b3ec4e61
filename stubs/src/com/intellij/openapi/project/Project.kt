// Stand-in for the IDE platform (stubs/): an open project with its own services and message bus.
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Disposer

/**
 * Unlike the IDE's Project interface, each new instance joins openProjects until it is disposed.
 */
open class Project(val name: String, val basePath: String? = null) : ComponentManager(ApplicationManager.getApplication()) {
  init {
    Disposer.register(ApplicationManager.getApplication(), this)
    ProjectManager.getInstance().projects.add(this)
  }

  override fun dispose() {
    super.dispose()
    ProjectManager.getInstance().projects.remove(this)
  }

  override fun toString() = "Project($name)"
}

/** The open projects. */
class ProjectManager {
  companion object {
    private val instance = ProjectManager()
    fun getInstance(): ProjectManager = instance
  }

  internal val projects = java.util.concurrent.CopyOnWriteArrayList<Project>()
  val openProjects: Array<Project> get() = projects.toTypedArray()
}

/** Marks actions and components usable while indexes are being built. */
interface DumbAware

abstract class DumbAwareAction : com.intellij.openapi.actionSystem.AnAction(), DumbAware
