// Stand-in for the IDE platform's permissions (stubs/): run configurations.
package com.intellij.execution

import com.intellij.platform.ide.core.permissions.impl.IdePermission

val runViewAccess = IdePermission("ide.access.run.view")
val fullRunAccess = IdePermission("ide.access.run.full")
