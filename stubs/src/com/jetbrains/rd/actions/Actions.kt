// Stand-in for the IDE platform's permissions (stubs/): terminal access and access level markers.
package com.jetbrains.rd.actions

import com.intellij.platform.ide.core.permissions.impl.IdePermission

interface AccessLevelMarker

val terminalViewAccess = IdePermission("ide.access.terminal.view")
val fullTerminalAccess = IdePermission("ide.access.terminal.full")
