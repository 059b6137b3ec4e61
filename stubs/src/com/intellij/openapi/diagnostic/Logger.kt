// Stand-in for the IDE platform (stubs/): a logger over java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(private val delegate: java.util.logging.Logger) {
  companion object {
    @JvmStatic
    fun getInstance(category: String): Logger = Logger(java.util.logging.Logger.getLogger(category))

    @JvmStatic
    fun getInstance(cls: Class<*>): Logger = getInstance("#" + cls.name)
  }

  val isTraceEnabled: Boolean get() = delegate.isLoggable(Level.FINER)
  val isDebugEnabled: Boolean get() = delegate.isLoggable(Level.FINE)

  fun trace(message: String) = delegate.finer(message)
  fun debug(message: String) = delegate.fine(message)
  fun info(message: String) = delegate.info(message)
  fun warn(message: String, t: Throwable? = null) = delegate.log(Level.WARNING, message, t)
  /**
   * Only logs at SEVERE here, whereas the platform's error also surfaces as an IDE internal error.
   */
  fun error(message: String, t: Throwable? = null) = delegate.log(Level.SEVERE, message, t)
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

fun Any.thisLogger(): Logger = Logger.getInstance(javaClass)

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}
