// Stand-in for the IDE platform (stubs/): topics, a message bus per container, connections.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy

class Topic<L : Any> @JvmOverloads constructor(
  val listenerClass: Class<L>,
  val broadcastDirection: BroadcastDirection = BroadcastDirection.TO_CHILDREN,
  @Suppress("UNUSED_PARAMETER") immediateDelivery: Boolean = false,
) {
  enum class BroadcastDirection { TO_CHILDREN, NONE, TO_PARENT }

  annotation class ProjectLevel
  annotation class AppLevel

  override fun equals(other: Any?) = other is Topic<*> && other.listenerClass == listenerClass
  override fun hashCode() = listenerClass.hashCode()
}

/**
 * Delivers each call on a topic's publisher to the declared listeners (created on first use by [listenerFactory])
 * and to every connection's handler, then to the buses of child containers.
 */
class MessageBus(private val parent: MessageBus?) {
  private val connections = ArrayList<MessageBusConnection>()
  private val children = ArrayList<MessageBus>()
  private val declared = LinkedHashMap<String, MutableList<String>>()
  private val declaredInstances = HashMap<String, List<Any>>()
  var listenerFactory: (String) -> Any = { error("No listener factory for $it") }

  init {
    parent?.let { synchronized(it.children) { it.children.add(this) } }
  }

  /** A listener class named by a descriptor for the topic of [listenerInterface]. */
  fun declareListener(listenerInterface: String, listenerClass: String) = synchronized(declared) {
    declared.getOrPut(listenerInterface) { ArrayList() }.add(listenerClass)
  }

  fun connect(): MessageBusConnection = MessageBusConnection(this).also { synchronized(connections) { connections.add(it) } }

  fun connect(parentDisposable: Disposable): MessageBusConnection = connect().also { Disposer.register(parentDisposable, it) }

  fun detach() {
    parent?.let { synchronized(it.children) { it.children.remove(this) } }
  }

  internal fun remove(connection: MessageBusConnection) = synchronized(connections) { connections.remove(connection) }

  @Suppress("UNCHECKED_CAST")
  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass), InvocationHandler { proxy, method, args ->
      when (method.name) {
        "equals" -> proxy === args?.get(0)
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> "publisher of ${topic.listenerClass.name}"
        else -> {
          for (listener in listenersOf(topic)) {
            try {
              method.invoke(listener, *(args ?: emptyArray()))
            }
            catch (e: InvocationTargetException) {
              throw e.targetException
            }
          }
          null
        }
      }
    }) as L

  private fun listenersOf(topic: Topic<*>): List<Any> {
    val name = topic.listenerClass.name
    val own = synchronized(declared) {
      declaredInstances.getOrPut(name) { declared[name].orEmpty().map(listenerFactory) }
    }
    val subscribed = synchronized(connections) { connections.flatMap { it.handlersOf(topic) } }
    // Only TO_CHILDREN reaches other buses here, and TO_PARENT acts like NONE, while the platform
    // also passes TO_PARENT messages to the parent bus.
    val below = if (topic.broadcastDirection == Topic.BroadcastDirection.TO_CHILDREN) synchronized(children) { children.toList() }.flatMap { it.listenersOf(topic) }
                else emptyList()
    return own + subscribed + below
  }
}

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
  private val handlers = ArrayList<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) = synchronized(handlers) { handlers.add(topic to handler) }

  internal fun handlersOf(topic: Topic<*>): List<Any> = synchronized(handlers) { handlers.filter { it.first == topic }.map { it.second } }

  fun disconnect() = Disposer.dispose(this)

  override fun dispose() {
    bus.remove(this)
  }
}
