// Stand-in for the IDE platform's permissions (stubs/): a permission of the IDE, id prefixed "ide.access.".
package com.intellij.platform.ide.core.permissions.impl

import com.intellij.platform.ide.core.permissions.Permission

data class IdePermission(override val id: String) : Permission
