// Stand-in for the IDE platform (stubs/): a tree of disposables; disposing a parent disposes its children first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.IdentityHashMap
import java.util.WeakHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val parents = IdentityHashMap<Disposable, Disposable>()
  private val disposed: MutableSet<Disposable> = Collections.newSetFromMap(WeakHashMap())

  fun newDisposable(debugName: String = "newDisposable"): Disposable = object : Disposable {
    override fun dispose() {}
    override fun toString() = debugName
  }

  @Synchronized
  fun register(parent: Disposable, child: Disposable) {
    // Registering under a parent that is already disposed disposes the child at once in this stub,
    // whereas the IntelliJ Disposer throws.
    if (parent in disposed) {
      dispose(child)
      return
    }
    parents.put(child, parent)?.let { children[it]?.remove(child) }
    children.getOrPut(parent) { ArrayList() }.add(child)
  }

  fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

  fun dispose(disposable: Disposable) {
    val toDispose = synchronized(this) {
      if (!disposed.add(disposable)) return
      parents.remove(disposable)?.let { children[it]?.remove(disposable) }
      children.remove(disposable).orEmpty().toList()
    }
    toDispose.asReversed().forEach { dispose(it) }
    disposable.dispose()
  }
}
