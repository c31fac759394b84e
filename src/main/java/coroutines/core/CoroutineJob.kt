package coroutines.core

import g.a.m_2
import g.a.o
import g.a.s0
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

interface CoroutineJob : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<CoroutineJob> {
        init {
            // Touches the handler key so its class is initialised together with this one
            CoroutineExceptionHandler.Key
        }
    }
    fun start(): Boolean
    fun cancel(cause: CancellationException? = null)
    fun getCancellationException(): CancellationException

    fun attachChild(child: o): m_2

    fun invokeOnCompletion(
        onCancelling: Boolean = false,
        invokeImmediately: Boolean = true,
        handler: (cause: Throwable?) -> Unit
    ): s0

    val isActive: Boolean
}
