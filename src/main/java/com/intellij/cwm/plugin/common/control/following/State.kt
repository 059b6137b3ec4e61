/*
 * Pairs each following state with an integer weight, declared from highest to lowest.
 */
package com.intellij.cwm.plugin.common.control.following

enum class State(val waith: Int) {
  FULL_SYNC_STOPPED(6),
  FOLLOWING_STOPPED(5),
  FULL_SYNC(4),
  FOLLOWING(3),
  FOLLOWED_BY(1),
  NONE(0),
}
