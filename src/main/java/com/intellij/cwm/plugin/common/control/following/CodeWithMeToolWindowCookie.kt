package com.intellij.cwm.plugin.common.control.following

import com.intellij.util.concurrency.ThreadingAssertions

/**
 * Marks tool window openings that happen automatically
 * when following or full syncing with lead.
 */
internal object CodeWithMeToolWindowCookie {
  /**
   * Should be accessed
   * from the single thread
   */
  private var cookie: Boolean = false

  /**
   * Is true only while an autoOpen action is running on the event dispatch thread.
   */
  fun isAutoOpen(): Boolean {
    ThreadingAssertions.assertEventDispatchThread()
    return cookie
  }

  /**
   * Opens auto open cookie for the duration of [action] execution
   *
   * single-threaded, invoke/access should happen from the same single thread
   */
  fun autoOpen(action: () -> Unit) {
    // The flag is reset in finally, so an exception in action cannot leave later openings wrongly
    // marked as automatic.
    ThreadingAssertions.assertEventDispatchThread()
    cookie = true
    try {
      action()
    } finally {
      cookie = false
    }
  }
}
