// Stand-in for the IDE platform (stubs/): actions shown on editor tabs, for the tab's file, and their registry.
package com.intellij.openapi.fileEditor.impl.tabActions.base

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

interface EditorTabDataProvider<T> {
  fun getList(project: Project, file: VirtualFile): List<T>
}

/** An action on a file's tab; the tab's file is in the event's data context under [TAB_FILE]. */
abstract class EditorTabBaseAction<T>(private val provider: EditorTabDataProvider<T>) : AnAction() {
  protected fun getList(e: AnActionEvent): List<T> {
    val project = e.project ?: return emptyList()
    val file = e.getData(TAB_FILE) ?: return emptyList()
    return provider.getList(project, file)
  }

  companion object {
    @JvmField val TAB_FILE: DataKey<VirtualFile> = DataKey.create("virtualFile")
  }
}

/** The actions every editor tab shows (filled from plugin.xml). */
@Service
class EditorTabActions {
  val actions: MutableList<AnAction> = CopyOnWriteArrayList()

  companion object {
    fun getInstance(): EditorTabActions = ApplicationManager.getApplication().service()
  }
}
