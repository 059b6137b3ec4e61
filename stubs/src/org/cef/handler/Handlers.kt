// Stand-in for the embedded browser (stubs/): the handlers a browser client calls (console lines, loads, popups, media permissions).
package org.cef.handler

import org.cef.CefSettings
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefMediaAccessCallback
import org.cef.network.CefRequest

interface CefDisplayHandler {
  /** A console line of the page; true means it was handled. */
  fun onConsoleMessage(browser: CefBrowser, level: CefSettings.LogSeverity, message: String, source: String, line: Int): Boolean
}

abstract class CefDisplayHandlerAdapter : CefDisplayHandler {
  override fun onConsoleMessage(browser: CefBrowser, level: CefSettings.LogSeverity, message: String, source: String, line: Int) = false
}

abstract class CefLoadHandlerAdapter {
  open fun onLoadStart(cefBrowser: CefBrowser?, frame: CefFrame?, transitionType: CefRequest.TransitionType?) {}
  open fun onLoadEnd(cefBrowser: CefBrowser?, frame: CefFrame?, httpStatusCode: Int) {}
}

abstract class CefLifeSpanHandlerAdapter {
  /** A page wants to open a popup; true cancels it. */
  open fun onBeforePopup(browser: CefBrowser?, frame: CefFrame?, targetUrl: String?, targetFrameName: String?) = false
}

interface CefPermissionHandler {
  /** A page asks for media capture; true means the request is answered through [callback]. */
  fun onRequestMediaAccessPermission(browser: CefBrowser?, frame: CefFrame?, requestingUrl: String?, requestedPermissions: Int,
                                     callback: CefMediaAccessCallback): Boolean
}
