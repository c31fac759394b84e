/*
 * Thin wrappers over kotlinx.coroutines. launchCoroutine starts a coroutine in the given scope and
 * returns it behind the CoroutineJob interface, and runInContext passes straight through to
 * withContext. The file-level suppression and opt-in let the wrapper forward internal Job members
 * such as attachChild.
 */
@file:Suppress("DEPRECATION_ERROR")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package coroutines.core

import kotlinx.coroutines.ChildHandle
import kotlinx.coroutines.ChildJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun launchCoroutine(
    scope: CoroutineScope,
    context: CoroutineContext=EmptyCoroutineContext,
    start: CoroutineStart=CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): CoroutineJob {
	val job = scope.launch(context, start, block)
	// Every member forwards to the launched Job, so start, cancel and completion hooks act on the
	// real coroutine. The key reports CoroutineJob, so the wrapper sits in a context under that
	// key rather than under Job.
	return object : CoroutineJob {
		override val key: CoroutineContext.Key<*> get() = CoroutineJob
		override fun start(): Boolean = job.start()
		override fun cancel(cause: CancellationException?) = job.cancel(cause)
		override fun getCancellationException(): CancellationException = job.getCancellationException()
		override fun attachChild(child: ChildJob): ChildHandle = job.attachChild(child)
		override fun invokeOnCompletion(onCancelling: Boolean, invokeImmediately: Boolean, handler: (cause: Throwable?) -> Unit): DisposableHandle =
			job.invokeOnCompletion(onCancelling, invokeImmediately, handler)
		override val isActive: Boolean get() = job.isActive
	}
}

suspend fun <T> runInContext(
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> T
): T {
    return withContext(context, block)
}
