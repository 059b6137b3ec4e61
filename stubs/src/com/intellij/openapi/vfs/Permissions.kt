// Stand-in for the IDE platform's permissions (stubs/): project files.
package com.intellij.openapi.vfs

import com.intellij.platform.ide.core.permissions.impl.IdePermission

val projectFilesRead = IdePermission("ide.access.project.files.read")
val projectFilesWrite = IdePermission("ide.access.project.files.write")
