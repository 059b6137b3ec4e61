/*
 * Finds the session users who are active in any text editor open on a file, for use by editor tab
 * actions. It returns an empty list when CWM actions are not allowed or the session is off.
 * Otherwise it gathers the active client ids from CWMUserFocusHost and maps them back to
 * UserManager's users, keeping UserManager's order.
 */
package com.intellij.cwm.plugin.common.tabection

import com.intellij.cwm.plugin.common.users.CWMUserFocusHost
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.clientId
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.tabActions.base.EditorTabDataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.codeWithMe.model.RdUserModel

class CWMEditorTabDataProvider : EditorTabDataProvider<RdUserModel> {
    override fun getList(project: Project, file: VirtualFile): List<RdUserModel> {
        val userManager = UserManager.getInstance(project)
        if (!userManager.cwmActionsAllowed) {
            return emptyList()
        }
        if (!userManager.sessionEnabled.value) {
            return emptyList()
        }

        val editorService = CWMUserFocusHost.getInstance(project)
        // Non-text editors are left out, and the set merges a client that is active in several
        // editors of the same file.
        val activeClientIds = FileEditorManager.getInstance(project).getEditors(file)
            .filterIsInstance<TextEditor>()
            .map { it.editor }
            .flatMap { editorService.getActiveClients(it, file) }
            .toSet()

        // Client ids that match no known user are dropped.
        return userManager.users.filter { activeClientIds.contains(it.clientId) }
    }
}
