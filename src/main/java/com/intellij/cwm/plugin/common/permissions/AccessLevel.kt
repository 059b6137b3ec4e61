/*
 * Result of getAccessLevel: either a known request level or an unrecognized permission.
 */
package com.intellij.cwm.plugin.common.permissions

sealed interface AccessLevel
