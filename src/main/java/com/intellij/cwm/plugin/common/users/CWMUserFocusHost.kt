/*
 * Abstract per-project service that reports which clients are active in an editor, sends a
 * per-client notification about a document, and gives the lead's active tool window id.
 * isLeadEditor joins the abstract getActiveClients with the lead held by this project's
 * UserManager.
 */
package com.intellij.cwm.plugin.common.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.platform.util.idea.LifetimedService

abstract class CWMUserFocusHost(private val project: Project) : LifetimedService() {
    companion object {
        fun getInstance(project: Project): CWMUserFocusHost = project.service()
    }

    abstract fun serverNotify(document: Document, clientId: ClientId)

    abstract fun getActiveClients(editor: Editor, file: VirtualFile? = null): List<ClientId>

    fun isLeadEditor(editor: Editor): Boolean {
        val leadUser = UserManager.getInstance(project).lead.value ?: return false
        // Passes no file, so getActiveClients gets its null default, and matches on the lead's
        // ClientId.
        return getActiveClients(editor).contains(leadUser.clientId)
    }

    abstract fun getLeadActiveToolWindowId(): String?
}
