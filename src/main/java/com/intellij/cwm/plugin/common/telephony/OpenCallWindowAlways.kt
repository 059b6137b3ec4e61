/*
 * Opens the call window for the session's project, with no preconditions.
 */
package com.intellij.cwm.plugin.common.telephony

fun TelephonySession.openCallWindowAlways() {
  OpenCallWindowAction.openCallWindow(project)
}
