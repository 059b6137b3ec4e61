// Stand-in for the IDE platform (stubs/): the built-in HTTP server, a real one on 127.0.0.1 (ephemeral port) that hands requests to the registered handlers.
package org.jetbrains.ide

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** A handler of built-in server requests (the descriptor's built-in server handlers). */
abstract class HttpRequestHandler {
  class Response(val status: Int, val body: String = "", val contentType: String = "application/json")

  abstract fun isSupported(method: String, path: String): Boolean

  abstract fun process(method: String, path: String, body: String): Response
}

@Service
class BuiltInServerManager : Disposable {
  companion object {
    private val LOG = Logger.getInstance(BuiltInServerManager::class.java)

    @JvmStatic
    fun getInstance(): BuiltInServerManager = ApplicationManager.getApplication().service()
  }

  /** The handlers, in descriptor order; the first that supports a request processes it. */
  val handlers: MutableList<HttpRequestHandler> = CopyOnWriteArrayList()
  private var server: HttpServer? = null

  /** The server's port; the server starts on first use. */
  val port: Int
    @Synchronized get() = (server ?: start()).address.port

  private fun start(): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
    it.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
    it.start()
    server = it
    LOG.info("Built-in server started on http://127.0.0.1:${it.address.port}/")
  }

  private fun handle(exchange: HttpExchange) {
    val method = exchange.requestMethod
    val path = exchange.requestURI.path
    val response = try {
      val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
      handlers.firstOrNull { it.isSupported(method, path) }?.process(method, path, body)
      ?: HttpRequestHandler.Response(404, "No handler for $method $path", "text/plain")
    }
    catch (e: Exception) {
      LOG.error("Built-in server: $method $path failed", e)
      HttpRequestHandler.Response(500, e.toString(), "text/plain")
    }
    val bytes = response.body.toByteArray()
    exchange.responseHeaders.add("Content-Type", "${response.contentType}; charset=utf-8")
    exchange.sendResponseHeaders(response.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
  }

  @Synchronized
  override fun dispose() {
    server?.stop(0)
    server = null
  }
}
