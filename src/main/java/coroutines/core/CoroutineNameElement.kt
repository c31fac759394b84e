/*
 * Context element carrying a mutable coroutine name, with equality and hash based only on that
 * name, so two elements match whenever their current names do.
 */
package coroutines.core

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class CoroutineNameElement protected constructor() : AbstractCoroutineContextElement(CoroutineNameElement) {
    companion object Key : CoroutineContext.Key<CoroutineNameElement>
    var name: String? = null

    fun currentName(): String? {
        return name
    }
    override fun toString(): String = "CoroutineName($name)"
    override fun equals(other: Any?): Boolean {
        return this === other ||
            other is CoroutineNameElement && name == other.name
    }
    /**
     * A null name hashes to 0, and since the name can change, the hash changes with it.
     */
    override fun hashCode(): Int = name.hashCode()
}
