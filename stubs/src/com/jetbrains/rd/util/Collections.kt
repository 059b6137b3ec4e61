// Stand-in for the IDE platform's collection helpers (stubs/).
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ViewableList

/** Adds [value] while [lifetime] lives; a value already present is refused. */
fun <T> ViewableList<T>.addUnique(lifetime: Lifetime, value: T) {
  require(!contains(value)) { "Value is already in the list: $value" }
  add(value)
  lifetime.onTermination { remove(value) }
}
