// Stand-in for the IDE platform (stubs/): the project's open files: one text editor per file, in one window of editor tabs.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.tabs.impl.JBEditorTabs
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class EditorTabbedContainer(val tabs: JBEditorTabs)

class EditorWindow(val tabbedPane: EditorTabbedContainer)

/** The editor area: here a single editor window. */
class EditorsSplitters(val currentWindow: EditorWindow?) : JPanel(BorderLayout())

@Service(Service.Level.PROJECT)
class FileEditorManagerImpl(private val project: Project) : FileEditorManager(), Disposable {
  private val tabs = JBEditorTabs(project)
  private val editors = ArrayList<TextEditor>()
  val splitters = EditorsSplitters(EditorWindow(EditorTabbedContainer(tabs))).apply { add(tabs) }
  /** The editor area, to put into the project window. */
  val component: JComponent get() = splitters
  val selectedEditor: FileEditor? get() = tabs.selectedFile?.let { file -> editors.firstOrNull { it.file == file } }
  val allEditors: Array<FileEditor> get() = editors.toTypedArray()

  override fun getEditors(file: VirtualFile): Array<FileEditor> = editors.filter { it.file == file }.toTypedArray()

  /** Opens (or reuses) the file's text editor, in its own tab, and selects it. */
  fun openFile(file: VirtualFile): TextEditor {
    val editor = editors.firstOrNull { it.file == file } ?: TextEditor(file, EditorImpl(Document(file.text), project)).also {
      Disposer.register(this, it.editor as EditorImpl)
      editors += it
      tabs.addTab(file, it.editor.component)
    }
    tabs.select(file)
    return editor
  }

  /** Updates the tab actions of every tab now (they are also updated every 500 ms while shown). */
  fun updateTabActions() = tabs.updateTabActions()

  override fun dispose() {}
}
