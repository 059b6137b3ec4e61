/*
 * Carries the first permission in a list that getAccessLevel could not grant.
 */
package com.intellij.cwm.plugin.common.permissions

import com.intellij.platform.ide.core.permissions.Permission

internal class UnknownAccessLevel(val permission: Permission) : AccessLevel
