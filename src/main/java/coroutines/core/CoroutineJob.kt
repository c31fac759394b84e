/*
 * Interface mirroring part of the kotlinx Job API so callers can hold a launched coroutine without
 * depending on Job directly; launchCoroutine supplies an implementation.
 */
@file:Suppress("DEPRECATION_ERROR")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package coroutines.core

import kotlinx.coroutines.ChildHandle
import kotlinx.coroutines.ChildJob
import kotlinx.coroutines.DisposableHandle
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

interface CoroutineJob : CoroutineContext.Element {
    /**
     * Serves as the context key, so lookups with context[CoroutineJob] find the wrapper.
     */
    companion object Key : CoroutineContext.Key<CoroutineJob> {
        init {
            // Touches the handler key so its class is initialised together with this one
            CoroutineExceptionHandler.Key
        }
    }
    fun start(): Boolean
    fun cancel(cause: CancellationException? = null)
    fun getCancellationException(): CancellationException

    fun attachChild(child: ChildJob): ChildHandle

    /**
     * Defaults follow Job: the handler fires on final completion, and runs at once if the job has
     * already finished.
     */
    fun invokeOnCompletion(
        onCancelling: Boolean = false,
        invokeImmediately: Boolean = true,
        handler: (cause: Throwable?) -> Unit
    ): DisposableHandle

    val isActive: Boolean
}
