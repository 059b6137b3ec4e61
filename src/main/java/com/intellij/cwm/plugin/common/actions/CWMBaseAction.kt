package com.intellij.cwm.plugin.common.actions

/**
 * Marks the actions of the session module.
 */
interface CWMBaseAction
