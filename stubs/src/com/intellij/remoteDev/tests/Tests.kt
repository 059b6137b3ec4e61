// Stand-in for the IDE platform (stubs/): distributed test mode is never on here.
package com.intellij.remoteDev.tests

import com.intellij.openapi.application.Application

@Suppress("UNUSED_PARAMETER")
fun isDistributedTestMode(application: Application): Boolean = java.lang.Boolean.getBoolean("idea.distributed.test.mode")
