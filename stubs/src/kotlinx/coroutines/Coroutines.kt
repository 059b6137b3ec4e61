// Stand-in for the coroutine library (stubs/): scopes, jobs, launch, withContext and delay on kotlin.coroutines.
package kotlinx.coroutines

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine

/**
 * Runs coroutines on a worker pool or the Swing thread, with cancellation only as a flag; unlike
 * the library, a failed launch just prints its stack trace and does not cancel its parent.
 */
interface CoroutineScope {
  val coroutineContext: CoroutineContext
}

class ContextScope(override val coroutineContext: CoroutineContext) : CoroutineScope

/** Cancelling a job cancels its children; a cancelled job starts nothing and ends its delays. */
class Job(parent: Job? = null) : AbstractCoroutineContextElement(Job) {
  companion object Key : CoroutineContext.Key<Job>

  private val children = CopyOnWriteArrayList<Job>()

  @Volatile
  var isCancelled: Boolean = parent?.isCancelled == true
    private set

  init {
    parent?.children?.add(this)
  }

  fun cancel() {
    isCancelled = true
    children.forEach { it.cancel() }
  }
}

abstract class CoroutineDispatcher : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
  abstract fun dispatch(block: Runnable)

  override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
    object : Continuation<T> {
      override val context = continuation.context
      override fun resumeWith(result: Result<T>) = dispatch { continuation.resumeWith(result) }
    }
}

/** Runs on the Swing event dispatch thread. */
object SwingDispatcher : CoroutineDispatcher() {
  override fun dispatch(block: Runnable) = SwingUtilities.invokeLater(block)
}

object Dispatchers {
  private val pool = Executors.newCachedThreadPool { r -> Thread(r, "coroutine-worker").apply { isDaemon = true } }
  internal val timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "coroutine-timer").apply { isDaemon = true } }

  val Default: CoroutineDispatcher = object : CoroutineDispatcher() {
    override fun dispatch(block: Runnable) = pool.execute(block)
  }
  val IO: CoroutineDispatcher = Default
}

fun CoroutineScope.launch(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job {
  val job = Job(coroutineContext[Job])
  if (job.isCancelled) return job
  var newContext = coroutineContext + context + job
  if (newContext[ContinuationInterceptor] == null) newContext += Dispatchers.Default
  block.startCoroutine(ContextScope(newContext), Continuation(newContext) { result ->
    result.exceptionOrNull()?.takeIf { it !is CancellationException }?.printStackTrace()
  })
  return job
}

suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T {
  val newContext = coroutineContext + context
  return suspendCoroutine { continuation ->
    block.startCoroutine(ContextScope(newContext), Continuation(newContext) { continuation.resumeWith(it) })
  }
}

/**
 * Unlike the library's delay, which ends at once on cancellation, this one waits out its full time
 * and then throws.
 */
suspend fun delay(timeMillis: Long) {
  checkCancelled()
  suspendCoroutine { continuation ->
    Dispatchers.timer.schedule({ continuation.resume(Unit) }, timeMillis, TimeUnit.MILLISECONDS)
  }
  checkCancelled()
}

private suspend fun checkCancelled() {
  if (coroutineContext[Job]?.isCancelled == true) throw CancellationException("Job was cancelled")
}
