// Stand-in for the IDE platform's permission levels (stubs/).
package com.jetbrains.rd.platform.codeWithMe.permissions

import com.intellij.execution.fullRunAccess
import com.intellij.execution.runViewAccess
import com.intellij.openapi.vfs.projectFilesRead
import com.intellij.openapi.vfs.projectFilesWrite
import com.intellij.openapi.wm.fullToolWindowAccess
import com.intellij.openapi.wm.toolWindowViewAccess
import com.jetbrains.rd.actions.AccessLevelMarker
import com.jetbrains.rd.actions.fullTerminalAccess
import com.jetbrains.rd.actions.terminalViewAccess

enum class PermissionsRequestLevel { EDIT_FILES, FULL_ACCESS }

enum class FileAccessLevel : AccessLevelMarker { Readonly, FullAccess }
enum class TerminalAccessLevel : AccessLevelMarker { Readonly, FullAccess }
enum class ToolWindowAccessLevel : AccessLevelMarker { Readonly, FullAccess }
enum class RunAccessLevel : AccessLevelMarker { Readonly, FullAccess }

/** Editing files lets guests write files and watch the rest; full access adds the terminal, tool windows and runs. */
val editFilesPermissions = setOf(projectFilesRead, projectFilesWrite, terminalViewAccess, toolWindowViewAccess, runViewAccess)
val fullAccessPermissions = editFilesPermissions + setOf(fullTerminalAccess, fullToolWindowAccess, fullRunAccess)
