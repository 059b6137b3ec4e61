// Stand-in for the IDE platform's lifetimes (stubs/): nested scopes whose termination runs handlers in reverse.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ContextScope

open class Lifetime internal constructor() {
  private val handlers = ArrayList<() -> Unit>()
  internal var alive = true
    private set

  companion object {
    /**
     * Handlers added to this lifetime are stored and kept here, while the rd library's eternal
     * lifetime never stores or runs them.
     */
    val Eternal: Lifetime = LifetimeDefinition()
    @get:JvmName("eternalLifetime")
    val eternal: Lifetime get() = Eternal
  }

  /** Cancelled when this lifetime ends. */
  val coroutineScope: CoroutineScope by lazy {
    val job = Job()
    onTermination { job.cancel() }
    ContextScope(job)
  }

  fun onTermination(action: () -> Unit) {
    if (!onTerminationIfAlive(action)) action()
  }

  fun onTerminationIfAlive(action: () -> Unit): Boolean = synchronized(handlers) {
    if (alive) handlers.add(action)
    alive
  }

  fun createNested(): LifetimeDefinition {
    val nested = LifetimeDefinition()
    if (!onTerminationIfAlive(nested.terminator)) nested.terminate()
    else nested.onTermination { synchronized(handlers) { handlers.remove(nested.terminator) } }
    return nested
  }

  fun <T> bracketIfAlive(open: () -> T, close: () -> Unit): T? {
    if (!alive) return null
    val result = open()
    onTermination(close)
    return result
  }

  fun <T> bracket(opening: () -> T, terminationAction: () -> Unit): T? = bracketIfAlive(opening, terminationAction)

  protected fun doTerminate() {
    val toRun = synchronized(handlers) {
      if (!alive) return
      alive = false
      handlers.toList().also { handlers.clear() }
    }
    toRun.asReversed().forEach {
      try {
        it()
      }
      catch (e: Throwable) {
        com.intellij.openapi.diagnostic.Logger.getInstance(Lifetime::class.java).error("Termination handler failed", e)
      }
    }
  }
}

class LifetimeDefinition : Lifetime() {
  internal val terminator: () -> Unit = { terminate() }
  val lifetime: Lifetime get() = this
  fun terminate() = doTerminate()
}

val Lifetime.isAlive: Boolean get() = alive

fun Lifetime.throwIfNotAlive() {
  if (!alive) throw IllegalStateException("Lifetime is terminated")
}

/** A lifetime that ends when either of the two ends. */
fun Lifetime.intersect(other: Lifetime): Lifetime {
  val result = createNested()
  other.onTermination { result.terminate() }
  return result
}

/** Each next() ends the previous lifetime. */
class SequentialLifetimes(private val parent: Lifetime) {
  private var current: LifetimeDefinition? = null

  fun next(): LifetimeDefinition {
    terminateCurrent()
    return parent.createNested().also { current = it }
  }

  fun terminateCurrent() {
    current?.let { current = null; it.terminate() }
  }
}
