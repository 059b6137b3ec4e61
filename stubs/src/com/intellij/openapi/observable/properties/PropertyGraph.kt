// Stand-in for the IDE platform (stubs/): observable properties: a value and listeners told after each set.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList

class PropertyGraph {
  fun <T> property(initial: T): GraphProperty<T> = GraphProperty(initial)
}

class GraphProperty<T> internal constructor(@Volatile private var value: T) {
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  fun get(): T = value

  fun set(value: T) {
    this.value = value
    listeners.forEach { it(value) }
  }

  fun afterChange(listener: (T) -> Unit) {
    listeners += listener
  }
}
