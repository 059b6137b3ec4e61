// Stand-in for the IDE platform's reactive primitives (stubs/): properties, signals and lists bound to lifetimes.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.lifetime.isAlive

interface ISource<out T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)

  /** Each value gets its own lifetime, ended by the next value or by [lifetime]. */
  fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
    val lifetimes = SequentialLifetimes(lifetime)
    advise(lifetime) { value -> handler(lifetimes.next(), value) }
  }
}

/** Handlers bound to lifetimes; a handler is dropped when its lifetime ends. */
open class Listeners<T> {
  private val handlers = ArrayList<Pair<Lifetime, (T) -> Unit>>()

  fun add(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    val entry = lifetime to handler
    synchronized(handlers) { handlers.add(entry) }
    lifetime.onTermination { synchronized(handlers) { handlers.remove(entry) } }
  }

  fun fire(value: T) {
    synchronized(handlers) { handlers.toList() }.forEach { (lifetime, handler) -> if (lifetime.isAlive) handler(value) }
  }
}

interface ISignal<T> : ISource<T> {
  fun fire(value: T)
}

class Signal<T> : ISignal<T> {
  private val listeners = Listeners<T>()
  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = listeners.add(lifetime, handler)
  override fun fire(value: T) = listeners.fire(value)
}

interface IPropertyView<out T> : ISource<T> {
  val value: T
}

interface IProperty<T> : IPropertyView<T> {
  override var value: T
  fun set(newValue: T) {
    value = newValue
  }
}

/** Advise gives the current value first, then every change. */
open class Property<T>(initial: T) : IProperty<T> {
  private val listeners = Listeners<T>()
  override var value: T = initial
    set(newValue) {
      if (field == newValue) return
      field = newValue
      listeners.fire(newValue)
    }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    listeners.add(lifetime, handler)
    handler(value)
  }
}

/** A property that may have no value yet. */
interface IOptPropertyView<out T : Any> : ISource<T> {
  val valueOrNull: T?
}

class OptProperty<T : Any>(initial: T? = null) : IOptPropertyView<T> {
  private val listeners = Listeners<T>()
  override var valueOrNull: T? = initial
    private set

  fun set(newValue: T) {
    if (valueOrNull == newValue) return
    valueOrNull = newValue
    listeners.fire(newValue)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    listeners.add(lifetime, handler)
    valueOrNull?.let(handler)
  }
}

sealed class Maybe<out T> {
  object None : Maybe<Nothing>()
  class Just<T>(val value: T) : Maybe<T>()

  val asNullable: T? get() = (this as? Just<T>)?.value
}

fun <T> ISource<T>.adviseWithPrev(lifetime: Lifetime, handler: (prev: Maybe<T>, cur: T) -> Unit) {
  var prev: Maybe<T> = Maybe.None
  advise(lifetime) { cur ->
    handler(prev, cur)
    prev = Maybe.Just(cur)
  }
}

/** Runs once, for the first value, then stops listening. */
fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
  val nested = lifetime.createNested()
  advise(nested) { value ->
    if (nested.isAlive) {
      nested.terminate()
      handler(value)
    }
  }
}

fun ISource<Boolean>.whenTrue(lifetime: Lifetime, handler: (Lifetime) -> Unit) {
  view(lifetime) { lt, value -> if (value) handler(lt) }
}

fun <T : Any> ISource<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  view(lifetime) { lt, value -> if (value != null) handler(lt, value) }
}

fun <T, R> IPropertyView<T>.flowInto(lifetime: Lifetime, target: IProperty<R>, transform: (T) -> R) {
  advise(lifetime) { target.set(transform(it)) }
}

/** The value stays while [lifetime] lives; then the property goes back to null. */
fun <T : Any> IProperty<T?>.setValue(lifetime: Lifetime, newValue: T) {
  set(newValue)
  lifetime.onTermination { if (value == newValue) set(null) }
}

enum class AddRemove { Add, Remove }

interface IViewableList<T> : List<T>, ISource<IViewableList.Event<T>> {
  /**
   * Here an event is one class with an AddRemove kind, and no list in this stub can report that an
   * element was replaced. The rd library's IViewableList.Event is a sealed class with Add, Update
   * and Remove cases, and its ViewableList is a MutableList whose set reports an Update.
   */
  class Event<T>(val kind: AddRemove, val index: Int, val value: T)

  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, Int, T) -> Unit) {
    advise(lifetime) { handler(it.kind, it.index, it.value) }
  }
}

/** Advise replays the present elements as additions, then reports every add and remove. */
class ViewableList<T>(private val list: MutableList<T> = ArrayList()) : IViewableList<T>, List<T> by list {
  private val listeners = Listeners<IViewableList.Event<T>>()

  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<T>) -> Unit) {
    if (!lifetime.isAlive) return
    listeners.add(lifetime, handler)
    list.toList().forEachIndexed { i, v -> if (lifetime.isAlive) handler(IViewableList.Event(AddRemove.Add, i, v)) }
  }

  fun add(element: T): Boolean {
    list.add(element)
    listeners.fire(IViewableList.Event(AddRemove.Add, list.size - 1, element))
    return true
  }

  fun add(index: Int, element: T) {
    list.add(index, element)
    listeners.fire(IViewableList.Event(AddRemove.Add, index, element))
  }

  fun removeAt(index: Int): T {
    val element = list.removeAt(index)
    listeners.fire(IViewableList.Event(AddRemove.Remove, index, element))
    return element
  }

  fun remove(element: T): Boolean {
    val index = list.indexOf(element)
    if (index < 0) return false
    removeAt(index)
    return true
  }

  fun clear() {
    while (list.isNotEmpty()) removeAt(list.size - 1)
  }

  override fun equals(other: Any?) = other is List<*> && list == other
  override fun hashCode() = list.hashCode()
  override fun toString() = list.toString()
}

/** Mirrors the additions and removals of this list into [target]. */
fun <T, R> IViewableList<T>.flowInto(lifetime: Lifetime, target: ViewableList<R>, transform: (T) -> R) {
  adviseAddRemove(lifetime) { kind, index, value ->
    if (kind == AddRemove.Add) target.add(index, transform(value)) else target.removeAt(index)
  }
}
