/*
 * Sends pop-up requests from the embedded browser to the system browser instead of opening a new
 * CEF window.
 */
package com.intellij.cwm.plugin.common.telephony

import com.intellij.ide.BrowserUtil
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLifeSpanHandlerAdapter

class TelephonyLifeSpanHandler : CefLifeSpanHandlerAdapter() {
    override fun onBeforePopup(
        browser: CefBrowser?,
        frame: CefFrame?,
        targetUrl: String?,
        targetFrameName: String?,
    ): Boolean {
        return if (targetUrl != null) {
            BrowserUtil.browse(targetUrl)
            // True cancels the CEF pop-up; with a null URL, false lets default handling proceed.
            true
        } else {
            false
        }
    }
}
