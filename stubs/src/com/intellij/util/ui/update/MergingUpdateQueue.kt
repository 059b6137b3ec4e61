// Stand-in for the IDE platform (stubs/): runs queued updates on the event dispatch thread after a pause; equal updates merge.
package com.intellij.util.ui.update

import javax.swing.JComponent
import javax.swing.Timer

abstract class Update(private val identity: Any) : Runnable {
  companion object {
    fun create(identity: Any, runnable: Runnable): Update = object : Update(identity) {
      override fun run() = runnable.run()
    }
  }

  override fun equals(other: Any?) = other is Update && other.identity == identity
  override fun hashCode() = identity.hashCode()
}

class MergingUpdateQueue(val name: String, mergingTimeSpan: Int, private val isActive: Boolean, @Suppress("UNUSED_PARAMETER") modalityStateComponent: JComponent?) {
  private val pending = LinkedHashSet<Update>()
  private val timer = Timer(mergingTimeSpan) { flush() }.apply { isRepeats = false }

  fun queue(update: Update) {
    synchronized(pending) {
      pending.remove(update)
      pending.add(update)
    }
    // Each queued update restarts the pause here, while the platform's queue by default does not
    // restart its timer on add.
    if (isActive) timer.restart()
  }

  fun flush() {
    val toRun = synchronized(pending) { pending.toList().also { pending.clear() } }
    toRun.forEach { it.run() }
  }
}
