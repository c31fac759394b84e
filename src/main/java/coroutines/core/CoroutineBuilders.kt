package coroutines.core

import g.a.d0
import g.a.f0
import g.a.f2
import g.a.g2
import g.a.o0
import g.a.q1
import g.a.x
import g.a.x1
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

fun launchCoroutine(
    scope: d0,
    context: CoroutineContext=EmptyCoroutineContext,
    start: f0=f0.DEFAULT,
    block: suspend d0.() -> Unit
): CoroutineJob {
	val newContext = x.a(scope, context)
	val coroutine = if (start.a()) q1(newContext, block) else x1(newContext, true)
	coroutine.a(start, coroutine, block)
	return coroutine
}

suspend fun <T> runInContext(
    context: CoroutineContext,
    block: suspend d0.() -> T
): T {
    return suspendCoroutineUninterceptedOrReturn { uCont ->
        val oldContext = uCont.context
        val newContext = oldContext.plus(context).also(g2::a)
        when {
            newContext === oldContext -> {
                val coroutine = g.a.i2.q(newContext, uCont)
                g.a.j2.b_2.a(coroutine, coroutine, block)
            }
            // Same dispatcher: run in place with the new context's state applied
            newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor] -> {
                val coroutine = f2(newContext, uCont)
                val oldState = g.a.i2.x.b(newContext, null)
                try {
                    g.a.j2.b_2.a(coroutine, coroutine, block)
                } finally {
                    g.a.i2.x.a(newContext, oldState)
                }
            }
            else -> {
                val coroutine = o0(newContext, uCont)
                coroutine.n()
                g.a.j2.a.a(block, coroutine, coroutine)
                coroutine.p()
            }
        }
    }
}
