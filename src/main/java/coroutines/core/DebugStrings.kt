/*
 * Helpers that build identity-based strings for logging continuations and other objects.
 */
package coroutines.core

import kotlin.coroutines.Continuation

fun Continuation<*>.debugString(): String = when {
    // kotlinx's internal DispatchedContinuation describes itself
    javaClass.name == "kotlinx.coroutines.internal.DispatchedContinuation" -> this.toString()
    else -> kotlin.runCatching { "$this@${identityHex(this)}" }.getOrElse { "${this::class.java.name}@${identityHex(this)}" }
}

/**
 * Hex of the identity hash; a null argument gives "0".
 */
fun identityHex(obj: Any?): String = Integer.toHexString(System.identityHashCode(obj))

fun simpleClassName(obj: Any): String = obj::class.java.simpleName
