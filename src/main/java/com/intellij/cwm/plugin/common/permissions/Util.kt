/*
 * Classifies the permissions requested for a session into an AccessLevel and maps single IDE
 * permissions to per-area access markers. getAccessLevel first returns an unknown level if any
 * permission lacks the ide.access. id prefix. Otherwise it picks full access when any id belongs
 * to the full set but not to the edit-files set. toLevel is a separate lookup from a permission
 * object to a read-only or full marker for files, terminal, tool windows or run.
 */
package com.intellij.cwm.plugin.common.permissions

import com.intellij.execution.fullRunAccess
import com.intellij.execution.runViewAccess
import com.intellij.openapi.vfs.projectFilesRead
import com.intellij.openapi.vfs.projectFilesWrite
import com.intellij.openapi.wm.fullToolWindowAccess
import com.intellij.openapi.wm.toolWindowViewAccess
import com.intellij.platform.ide.core.permissions.Permission
import com.intellij.platform.ide.core.permissions.impl.IdePermission
import com.jetbrains.rd.actions.AccessLevelMarker
import com.jetbrains.rd.actions.fullTerminalAccess
import com.jetbrains.rd.actions.terminalViewAccess
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.editFilesPermissions
import com.jetbrains.rd.platform.codeWithMe.permissions.fullAccessPermissions

fun getAccessLevel(permissions: List<Permission>): AccessLevel {
  // Only the first non-grantable permission is reported, and later ones are ignored.
  val unknownPermission = permissions.firstOrNull { !isPermissionGrantable(it) }
  if (unknownPermission != null) return UnknownAccessLevel(unknownPermission)
  // These are the ids that only full access grants. A list whose ids all lie in
  // editFilesPermissions yields EDIT_FILES, and an empty list also yields EDIT_FILES, since any
  // finds no match.
  val permissionDiff = (fullAccessPermissions - editFilesPermissions).map { it.id }
  val fullAccess =  permissions.any { it.id in permissionDiff }
  val level = if (fullAccess) PermissionsRequestLevel.FULL_ACCESS else PermissionsRequestLevel.EDIT_FILES
  return AccessLevelImpl(level)
}

/**
 * Grantability rests solely on the id prefix check.
 */
private fun isPermissionGrantable(permission: Permission): Boolean = permission.isIdePermission()

fun Permission.isIdePermission() : Boolean {
  // For example, "ide.access.files" passes, while "ide.accessfiles" and "IDE.access.x" fail,
  // because the check is a case-sensitive prefix match.
  return this.id.startsWith("ide.access.")
}

fun IdePermission.toLevel(): AccessLevelMarker? {
  // Matches by equality against the known permission constants; any other permission yields null,
  // which callers must handle.
  return when (this) {
    projectFilesRead -> FileAccessLevel.Readonly
    projectFilesWrite -> FileAccessLevel.FullAccess
    terminalViewAccess -> TerminalAccessLevel.Readonly
    fullTerminalAccess -> TerminalAccessLevel.FullAccess
    toolWindowViewAccess -> ToolWindowAccessLevel.Readonly
    fullToolWindowAccess -> ToolWindowAccessLevel.FullAccess
    runViewAccess -> RunAccessLevel.Readonly
    fullRunAccess -> RunAccessLevel.FullAccess
    else -> null
  }
}
