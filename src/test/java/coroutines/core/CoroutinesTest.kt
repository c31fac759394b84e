/*
 * Tests the package's coroutine helpers: launchCoroutine with a context and a start mode,
 * runInContext returning its block's value, CoroutineNameElement equality by name, and the
 * debug-string and identity-hash helpers.
 */
package coroutines.core

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

class CoroutinesTest {

    @Test
    fun launchCoroutineRunsBlockAndLazyWaitsForStart() = runBlocking {
        val ran = mutableListOf<String>()
        coroutineScope {
            // The eager job has run and finished by the first yield(). The lazy one does not run
            // until start(), which returns true for a job not yet started, and coroutineScope
            // waits for it before the final check.
            val job = launchCoroutine(this, CoroutineName("eager")) { ran.add(coroutineContext[CoroutineName]!!.name) }
            val lazy = launchCoroutine(this, start = CoroutineStart.LAZY) { ran.add("lazy") }
            yield()
            assertEquals(listOf("eager"), ran)
            assertFalse(job.isActive)
            assertTrue(lazy.start())
        }
        assertEquals(listOf("eager", "lazy"), ran)
    }

    @Test
    fun runInContextRunsBlockInContextAndReturnsValue() = runBlocking {
        assertEquals("inner", runInContext(CoroutineName("inner")) { coroutineContext[CoroutineName]!!.name })
    }

    @Test
    fun nameElementComparesByNameAndDebugStringsSayWhatTheyAre() {
        // CoroutineNameElement is created through its no-argument constructor, made accessible by
        // reflection, and given its name afterwards.
        fun element(name: String) = CoroutineNameElement::class.java.getDeclaredConstructor()
            .apply { isAccessible = true }.newInstance().also { it.name = name }
        assertEquals(element("a"), element("a"))
        assertNotEquals(element("a"), element("b"))
        val continuation = Continuation<Unit>(EmptyCoroutineContext) {}
        // debugString is the continuation's toString, then @, then identityHex. identityHex is the
        // lowercase hex of System.identityHashCode.
        assertEquals("$continuation@${identityHex(continuation)}", continuation.debugString())
        assertEquals(Integer.toHexString(System.identityHashCode(continuation)), identityHex(continuation))
        assertEquals("CoroutinesTest", simpleClassName(this))
    }
}
