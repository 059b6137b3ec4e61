/*
 * Console handler for the embedded browser that passes each page console message and its severity
 * to the telephony log.
 */
package com.intellij.cwm.plugin.common.telephony

import org.cef.CefSettings
import org.cef.browser.CefBrowser
import org.cef.handler.CefDisplayHandlerAdapter

class TelephonyDisplayHandler : CefDisplayHandlerAdapter() {
    override fun onConsoleMessage(
        browser: CefBrowser,
        level: CefSettings.LogSeverity,
        message: String,
        source: String,
        line: Int,
    ): Boolean {
        TelephonySession.TELEPHONY_LOG.autoDetermination(message, level)
        // Returning true stops CEF from also printing the message to its own console.
        return true
    }
}
