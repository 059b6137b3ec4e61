/*
 * Checks how permission lists turn into an access level and how each IDE permission maps to a
 * per-area level. An empty list, or write and view permissions only, give EDIT_FILES; a full
 * terminal permission raises that to FULL_ACCESS. A permission the mapping does not know makes the
 * result an UnknownAccessLevel holding that permission.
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
import com.jetbrains.rd.actions.fullTerminalAccess
import com.jetbrains.rd.actions.terminalViewAccess
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccessLevel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class PermissionsTest {
  @Test
  fun `access level of a permission list`() {
    assertEquals(AccessLevelImpl(PermissionsRequestLevel.EDIT_FILES), getAccessLevel(emptyList()))
    assertEquals(AccessLevelImpl(PermissionsRequestLevel.EDIT_FILES), getAccessLevel(listOf(projectFilesWrite, terminalViewAccess)))
    // Read-only file access does not hold the level down: one full-access permission is enough for
    // FULL_ACCESS.
    assertEquals(AccessLevelImpl(PermissionsRequestLevel.FULL_ACCESS), getAccessLevel(listOf(projectFilesRead, fullTerminalAccess)))
    // Its id matches none of the known permissions, and it decides the result even though a known
    // full run permission comes before it.
    val foreign = object : Permission {
      override val id = "plugin.access.something"
    }
    val level = getAccessLevel(listOf(fullRunAccess, foreign))
    // assertSame demands the very object passed in, not an equal one.
    assertSame(foreign, (level as UnknownAccessLevel).permission)
  }

  @Test
  fun `each IDE permission maps to its level`() {
    assertEquals(FileAccessLevel.Readonly, projectFilesRead.toLevel())
    assertEquals(FileAccessLevel.FullAccess, projectFilesWrite.toLevel())
    assertEquals(TerminalAccessLevel.Readonly, terminalViewAccess.toLevel())
    assertEquals(TerminalAccessLevel.FullAccess, fullTerminalAccess.toLevel())
    assertEquals(ToolWindowAccessLevel.Readonly, toolWindowViewAccess.toLevel())
    assertEquals(ToolWindowAccessLevel.FullAccess, fullToolWindowAccess.toLevel())
    assertEquals(RunAccessLevel.Readonly, runViewAccess.toLevel())
    assertEquals(RunAccessLevel.FullAccess, fullRunAccess.toLevel())
    // A debugger permission has no level in this mapping, so toLevel returns null.
    assertNull(IdePermission("ide.access.debugger").toLevel())
  }
}
