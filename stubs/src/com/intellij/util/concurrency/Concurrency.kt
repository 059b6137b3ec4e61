// Stand-in for the IDE platform (stubs/): thread assertions and delayed runs on the event dispatch thread.
package com.intellij.util.concurrency

import javax.swing.SwingUtilities
import javax.swing.Timer
import kotlin.time.Duration

object ThreadingAssertions {
  fun assertEventDispatchThread() {
    if (!SwingUtilities.isEventDispatchThread()) throw IllegalStateException("Access is allowed from the event dispatch thread only; current thread: ${Thread.currentThread()}")
  }
}

class EdtScheduler {
  companion object {
    private val instance = EdtScheduler()
    fun getInstance(): EdtScheduler = instance
  }

  fun schedule(delay: Duration, task: () -> Unit) {
    Timer(delay.inWholeMilliseconds.toInt()) { task() }.apply { isRepeats = false }.start()
  }
}
