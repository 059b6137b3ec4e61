// Stand-in for the IDE platform (stubs/): small utility types.
package com.intellij.openapi.util

class Key<T>(val name: String) {
  override fun toString() = name
}

class Ref<T>(@JvmField var value: T? = null) {
  fun get(): T? = value
  fun set(newValue: T?) {
    value = newValue
  }
}

fun interface Condition<T> {
  fun value(t: T): Boolean
}

data class TextRange(val startOffset: Int, val endOffset: Int) {
  val length: Int get() = endOffset - startOffset
  fun contains(offset: Int) = offset in startOffset until endOffset
}

object SystemInfo {
  private val os = System.getProperty("os.name").lowercase()
  @JvmField val isMac = os.startsWith("mac")
  @JvmField val isWindows = os.startsWith("windows")
  @JvmField val isUnix = !isWindows
}
