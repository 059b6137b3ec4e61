/*
 * Holds the package-level logger, keyed to AcceptUserDialogService, which that service's client-id
 * check writes to.
 */
package com.intellij.cwm.plugin.common.ui

import com.intellij.openapi.diagnostic.Logger

internal val logger = Logger.getInstance(AcceptUserDialogService::class.java)
