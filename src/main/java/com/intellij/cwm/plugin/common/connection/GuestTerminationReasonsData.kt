/*
 * Pairs a guest termination reason with an optional explanatory message.
 */
package com.intellij.cwm.plugin.common.connection

import com.jetbrains.codeWithMe.model.GuestTerminationReason

data class GuestTerminationReasonsData(val reason: GuestTerminationReason, val message: String? = null)
