// Stand-in for the embedded browser (stubs/): the native browser; it loads nothing and runs no script: it records the calls it gets and reports each load to its load handlers.
package org.cef.browser

import com.intellij.openapi.diagnostic.Logger
import org.cef.handler.CefLoadHandlerAdapter
import org.cef.network.CefRequest
import java.util.concurrent.CopyOnWriteArrayList

class CefBrowser internal constructor(initialUrl: String) {
  private val log = Logger.getInstance(CefBrowser::class.java)
  private val recorded = ArrayDeque<String>()
  private var created = false
  internal val loadHandlers = CopyOnWriteArrayList<CefLoadHandlerAdapter>()
  internal var onUrlChanged: (String) -> Unit = {}

  /** The address of the page: the last one loaded. */
  @Volatile
  var url: String = initialUrl
    private set

  /** The latest 1000 calls, oldest first: "loadURL <url>", "reload <url>", "executeJavaScript <code>", "openDevtools". */
  val calls: List<String> get() = synchronized(recorded) { recorded.toList() }

  /** Creates the browser now (not when first shown): the start address is loaded. */
  fun createImmediately() {
    if (!created) load(CefRequest.TransitionType.TT_EXPLICIT)
  }

  fun loadURL(url: String) {
    record("loadURL $url")
    this.url = url
    load(CefRequest.TransitionType.TT_EXPLICIT)
  }

  fun reload() {
    record("reload $url")
    load(CefRequest.TransitionType.TT_RELOAD)
  }

  fun executeJavaScript(code: String, scriptUrl: String, line: Int) = record("executeJavaScript $code", quiet = true)

  internal fun record(call: String, quiet: Boolean = false) {
    synchronized(recorded) {
      recorded.addLast(call)
      if (recorded.size > 1000) recorded.removeFirst()
    }
    if (quiet) log.debug("Browser call: $call") else log.info("Browser call: $call")
  }

  /** Nothing is fetched: the load handlers hear of the load at once, with status 200. */
  private fun load(transitionType: CefRequest.TransitionType) {
    created = true
    onUrlChanged(url)
    val frame = CefFrame()
    loadHandlers.forEach { it.onLoadStart(this, frame, transitionType) }
    loadHandlers.forEach { it.onLoadEnd(this, frame, 200) }
  }
}
