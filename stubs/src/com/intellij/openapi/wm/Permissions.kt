// Stand-in for the IDE platform's permissions (stubs/): tool windows.
package com.intellij.openapi.wm

import com.intellij.platform.ide.core.permissions.impl.IdePermission

val toolWindowViewAccess = IdePermission("ide.access.tool.windows.view")
val fullToolWindowAccess = IdePermission("ide.access.tool.windows.full")
