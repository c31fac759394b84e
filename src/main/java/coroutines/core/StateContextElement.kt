/*
 * Context element whose updateState returns a state value that restoreState later takes back as
 * oldState.
 */
package coroutines.core

import kotlin.coroutines.CoroutineContext

interface StateContextElement<S> : CoroutineContext.Element {
    fun updateState(context: CoroutineContext): S
    fun restoreState(context: CoroutineContext, oldState: S)
}
