// Stand-in for the IDE platform (stubs/): the embedded browser; its component shows the page address instead of the page (see CefBrowser).
package com.intellij.ui.jcef

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import org.cef.browser.CefBrowser
import org.cef.handler.CefDisplayHandler
import org.cef.handler.CefLifeSpanHandlerAdapter
import org.cef.handler.CefLoadHandlerAdapter
import org.cef.handler.CefPermissionHandler
import java.awt.Dimension
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JComponent
import javax.swing.JTextArea
import javax.swing.SwingUtilities

abstract class JBCefBrowserBase internal constructor(url: String, offScreenRendering: Boolean) : Disposable {
  private val log = Logger.getInstance(JBCefBrowserBase::class.java)
  val cefBrowser = CefBrowser(url)
  val jbCefClient = JBCefClient(cefBrowser)
  private val address = JTextArea(url).apply {
    isEditable = false
    lineWrap = true
    preferredSize = Dimension(640, 400)
  }
  val component: JComponent get() = address
  /** The JS queries made for this browser, in order (the stand-in runs no page: only tests invoke them). */
  val jsQueries: MutableList<JBCefJSQuery> = CopyOnWriteArrayList()

  init {
    cefBrowser.onUrlChanged = { if (SwingUtilities.isEventDispatchThread()) address.text = it else SwingUtilities.invokeLater { address.text = it } }
    log.info("Browser created (off-screen rendering: $offScreenRendering) for $url")
  }

  fun loadURL(url: String) = cefBrowser.loadURL(url)

  /**
   * This only records the call, unlike the platform, which opens a DevTools window.
   */
  fun openDevtools() = cefBrowser.record("openDevtools")

  /**
   * This only clears the handlers, unlike the platform, which also closes the native browser.
   */
  override fun dispose() {
    jbCefClient.clear()
    log.info("Browser disposed")
  }
}

class JBCefBrowser internal constructor(url: String, offScreenRendering: Boolean) : JBCefBrowserBase(url, offScreenRendering)

class JBCefBrowserBuilder {
  private var url = "about:blank"
  private var offScreenRendering = false

  fun setUrl(url: String) = apply { this.url = url }
  fun setOffScreenRendering(offScreenRendering: Boolean) = apply { this.offScreenRendering = offScreenRendering }
  fun build() = JBCefBrowser(url, offScreenRendering)
}

/** Keeps the handlers added for its browser; the load handlers hear of every load. */
class JBCefClient internal constructor(private val browser: CefBrowser) {
  val displayHandlers = CopyOnWriteArrayList<CefDisplayHandler>()
  val lifeSpanHandlers = CopyOnWriteArrayList<CefLifeSpanHandlerAdapter>()
  val permissionHandlers = CopyOnWriteArrayList<CefPermissionHandler>()

  /**
   * The browser argument is not used here, unlike the platform, where a handler added this way
   * hears only that browser's events.
   */
  fun addDisplayHandler(handler: CefDisplayHandler, browser: CefBrowser) = displayHandlers.add(handler)
  fun addLoadHandler(handler: CefLoadHandlerAdapter, browser: CefBrowser) = browser.loadHandlers.add(handler)
  fun addLifeSpanHandler(handler: CefLifeSpanHandlerAdapter, browser: CefBrowser) = lifeSpanHandlers.add(handler)
  fun addPermissionHandler(handler: CefPermissionHandler, browser: CefBrowser) = permissionHandlers.add(handler)

  internal fun clear() {
    listOf(displayHandlers, lifeSpanHandlers, permissionHandlers, browser.loadHandlers).forEach { it.clear() }
  }
}

/**
 * A channel from the page's JavaScript to the IDE. The stand-in browser runs no script, so the handlers hear only
 * the results given to [invoke].
 */
class JBCefJSQuery private constructor() {
  companion object {
    private val count = AtomicInteger()

    @JvmStatic
    fun create(browser: JBCefBrowserBase) = JBCefJSQuery().also { browser.jsQueries.add(it) }
  }

  private val name = "cefQuery_${count.incrementAndGet()}"
  private val handlers = CopyOnWriteArrayList<(String) -> Any?>()

  /** [handler] gets each result; what it returns is ignored (no page waits for an answer). */
  fun addHandler(handler: (String) -> Any?) = handlers.add(handler)

  /** The JavaScript that sends the value of [jsExpression] to the handlers. */
  fun inject(jsExpression: String) = "window.$name(String($jsExpression))"

  /** Hands [result] to the handlers, as the page would. */
  fun invoke(result: String) = handlers.forEach { it(result) }
}
