// Stand-in for the IDE platform (stubs/): editors of files and the project's file editor manager.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface FileEditor {
  val file: VirtualFile
}

class TextEditor(override val file: VirtualFile, val editor: Editor) : FileEditor

abstract class FileEditorManager {
  abstract fun getEditors(file: VirtualFile): Array<FileEditor>

  companion object {
    fun getInstance(project: Project): FileEditorManager = project.service<FileEditorManagerImpl>()
  }
}
