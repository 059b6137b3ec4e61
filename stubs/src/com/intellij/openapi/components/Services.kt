// Stand-in for the IDE platform (stubs/): service containers of the application and of projects.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.ContextScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

@Target(AnnotationTarget.CLASS)
annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}

/**
 * Creates each service once, on first request: a class registered for the requested type (from a descriptor),
 * or the requested class itself when it carries @Service. Constructors taking (Project, CoroutineScope), (Project),
 * (CoroutineScope) or nothing are supported.
 */
abstract class ComponentManager(parent: ComponentManager?) : Disposable {
  private val implementations = HashMap<Class<*>, Class<*>>()
  private val instances = LinkedHashMap<Class<*>, Any>()
  private val creating = HashSet<Class<*>>()
  private val job = Job()
  val coroutineScope: CoroutineScope = ContextScope(job)
  val messageBus: MessageBus = MessageBus(parent?.messageBus)

  init {
    messageBus.listenerFactory = { instantiate(Class.forName(it, true, javaClass.classLoader)) }
  }

  @Volatile
  var isDisposed: Boolean = false
    private set

  fun registerService(serviceInterface: Class<*>, implementation: Class<*>) = synchronized(this) {
    implementations[serviceInterface] = implementation
  }

  fun <T : Any> getServiceIfCreated(serviceClass: Class<T>): T? = synchronized(this) { serviceClass.cast(instances[serviceClass]) }

  fun <T : Any> getService(serviceClass: Class<T>): T? = synchronized(this) {
    instances[serviceClass]?.let { return serviceClass.cast(it) }
    if (isDisposed) return null
    // The levels named in @Service are not checked here, so any container creates the class; the
    // platform creates a light service only at the levels it names.
    val implementation = implementations[serviceClass]
                         ?: serviceClass.takeIf { it.isAnnotationPresent(Service::class.java) }
                         ?: return null
    check(creating.add(serviceClass)) { "Cyclic service initialization: ${serviceClass.name}" }
    try {
      val instance = serviceClass.cast(instantiate(implementation))
      instances[serviceClass] = instance
      if (instance is Disposable) Disposer.register(this, instance)
      instance
    }
    finally {
      creating.remove(serviceClass)
    }
  }

  fun instantiate(implementation: Class<*>): Any {
    val constructor = implementation.declaredConstructors.maxBy { it.parameterCount }
    constructor.isAccessible = true
    val args = constructor.parameterTypes.map {
      when {
        it.isInstance(this) -> this
        it == CoroutineScope::class.java -> ContextScope(Job(job))
        else -> error("Unsupported constructor parameter ${it.name} of ${implementation.name}")
      }
    }
    return constructor.newInstance(*args.toTypedArray())
  }

  override fun dispose() {
    isDisposed = true
    job.cancel()
    messageBus.detach()
  }
}

inline fun <reified T : Any> ComponentManager.service(): T =
  getService(T::class.java) ?: throw RuntimeException("Cannot find service ${T::class.java.name}")

/** An application service. */
inline fun <reified T : Any> service(): T = com.intellij.openapi.application.ApplicationManager.getApplication().service()

inline fun <reified T : Any> ComponentManager.serviceIfCreated(): T? = getServiceIfCreated(T::class.java)

/**
 * This only calls service() on the caller's thread; the platform's serviceAsync can suspend while
 * the service is created.
 */
suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = service()

