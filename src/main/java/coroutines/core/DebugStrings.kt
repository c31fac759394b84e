package coroutines.core

import g.a.n0
import kotlin.coroutines.Continuation

fun Continuation<*>.debugString(): String = when (this) {
    is n0 -> this.toString()
    else -> kotlin.runCatching { "$this@${identityHex(this)}" }.getOrElse { "${this::class.java.name}@${identityHex(this)}" }
}

fun identityHex(obj: Any?): String = Integer.toHexString(System.identityHashCode(obj))

fun simpleClassName(obj: Any): String = obj::class.java.simpleName
