package com.intellij.cwm.plugin.common.users

/**
 * Utility to mark the change caused by a request coming from explicit user action
 */
object UserRequestFollowingCookie {
  fun using(action: () -> Unit) {
    try {
      // The flag lives on the current thread only, so code called from action on another thread
      // does not see it.
      state.set(true)
      action()
    } finally {
      // The flag is removed even if action throws, so a later change on this thread is not treated
      // as local.
      state.remove()
    }
  }

  private val state: ThreadLocal<Boolean> = ThreadLocal()

  fun isLocalChange(): Boolean = state.get() == true
}
