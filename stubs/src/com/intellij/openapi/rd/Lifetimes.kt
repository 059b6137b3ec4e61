// Stand-in for the IDE platform (stubs/): bridges between disposables and lifetimes.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Graphics2D
import java.awt.Color
import java.awt.Rectangle
import java.util.WeakHashMap

private val lifetimes = WeakHashMap<Disposable, LifetimeDefinition>()

/** One lifetime per disposable, ended when it is disposed. */
fun Disposable.createLifetime(): Lifetime = synchronized(lifetimes) {
  lifetimes.getOrPut(this) {
    LifetimeDefinition().also { definition ->
      if (Disposer.isDisposed(this)) definition.terminate()
      else Disposer.register(this, Disposable { definition.terminate() })
    }
  }
}

fun Disposable.defineNestedLifetime(): LifetimeDefinition = createLifetime().createNested()

/** A disposable disposed when the lifetime ends. */
fun Lifetime.createNestedDisposable(debugName: String = "lifetimeToDisposable"): Disposable {
  val disposable = Disposer.newDisposable(debugName)
  onTermination { Disposer.dispose(disposable) }
  return disposable
}

fun Graphics2D.fill2DRect(rect: Rectangle, color: Color) {
  this.color = color
  fill(rect)
}
