/*
 * Access level resolved to a platform request level; as a data class it compares by value.
 */
package com.intellij.cwm.plugin.common.permissions

import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel

internal data class AccessLevelImpl(val level: PermissionsRequestLevel) : AccessLevel
