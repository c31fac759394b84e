/*
 * Robolectric tests of the remote-config flow. They cover ConfigManager's blocking reads and
 * merging applyConfig, UpdateConfig reacting to content-URI notifications under the client's
 * authority, and the config provider holding the ConfigHandler thread on fetch_update until
 * readiness returns. State is static and shared: unready forces the not-ready state by reflection,
 * and clients, listeners and the cache file are swapped in, so each test first resets what it
 * relies on.
 */
package app.config

import android.content.ContentValues
import android.net.Uri
import android.os.ConditionVariable
import app.prefs.ConfigClient
import app.update.config.UpdateConfig
import lib.common.base.config.ConfigHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Clears the static ready flag and closes the ConditionVariable, so later reads of uncached
     * values wait until something opens it again.
     */
    private fun unready() {
        val c = ConfigManager::class.java
        c.getDeclaredField("ready").apply { isAccessible = true }.setBoolean(null, false)
        (c.getDeclaredField("readyCondition").apply { isAccessible = true }.get(null) as ConditionVariable).close()
    }

    private fun value(key: String, function: String = "f", section: String = "s") =
        ConfigManager.getSection(section, function).getString(key, "def")

    /** True when a runnable posted to the config handler thread runs within ms. */
    private fun handlerFree(ms: Long): Boolean {
        // A false result means the handler thread is still busy with an earlier runnable, such as
        // one waiting for readiness.
        val done = CountDownLatch(1)
        ConfigHandler.get().post { done.countDown() }
        return done.await(ms, TimeUnit.MILLISECONDS)
    }

    @Test
    fun applyConfigMergesAndReads() {
        unready()
        ConfigManager.clearCache()
        // Nothing has been applied, so the read blocks; the thread still being alive after 200 ms
        // shows that.
        val reader = Thread { value("k") }.apply { start() }
        reader.join(200)
        assertTrue(reader.isAlive)
        // Applying data opens the wait, so the reader returns within the 2 s join.
        ConfigManager.applyConfig("""{"s":{"f":{"k":"v","n":2,"o":{"a":true}}}}""")
        reader.join(2000)
        assertFalse(reader.isAlive)
        // A second section merges with the first rather than replacing it, so s/f still reads v.
        ConfigManager.applyConfig("""{"t":{"g":{"k":"w"}}}""")
        // Non-string values read back as text: the number 2 as "2" and the object as its JSON.
        assertEquals(listOf("v", "2", """{"a":true}""", "w"), listOf(value("k"), value("n"), value("o"), value("k", "g", "t")))
        // A missing key, function or section each falls back to the default.
        assertEquals(listOf("def", "def", "def"), listOf(value("x"), value("k", "x"), value("k", "x", "x")))

        // Malformed JSON keeps the earlier data and writes a parse-fail event line to the plog
        // file.
        ConfigManager.applyConfig("{bad")
        assertEquals("v", value("k"))
        assertTrue(File(app.filesDir, "plog/plog.txt").readText().contains("event config_data_parse_fail{reason="))
        ConfigManager.clearCache()
        assertEquals("def", value("k"))
    }

    @Test
    fun updateConfigObservesClientUris() {
        var loads = 0
        val cache = File(app.cacheDir, "config.json").apply { writeText("""{"u":{"f":{"k":"cached"}}}""") }
        UpdateConfig.cacheFile = cache
        UpdateConfig.updateClient = object : ConfigClient {
            override fun baseUri() = "config.test"
            override fun load() { loads++ }
            override fun prepare() {}
        }
        UpdateConfig.initialized = false // the provider's init may have run first
        UpdateConfig.init()
        // The second init leaves load uncalled, as the count of 1 shows.
        UpdateConfig.init()
        assertEquals(1, loads)
        ConfigManager.clearCache()
        val resolver = app.contentResolver
        // update_succ makes UpdateConfig read the cache file. The value appears asynchronously, so
        // the loop polls up to 100 times at 20 ms each.
        resolver.notifyChange(Uri.parse("content://config.test/update_succ"), null)
        shadowOf(Looper.getMainLooper()).idle()
        var tries = 0
        while (value("k", "f", "u") != "cached" && tries++ < 100) Thread.sleep(20)
        assertEquals("cached", value("k", "f", "u"))

        // With UpdateConfig's own observer as the origin, the reset is not delivered to it, so the
        // cached value stays.
        resolver.notifyChange(Uri.parse("content://config.test/reset_config"), UpdateConfig.changeObserver)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("cached", value("k", "f", "u"))
        // Sent with no origin, reset_config clears the values, so reads return the default.
        resolver.notifyChange(Uri.parse("content://config.test/reset_config"), null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("def", value("k", "f", "u"))

        unready()
        // After unready, update_fail must let reads go on with defaults; otherwise value would
        // block here.
        resolver.notifyChange(Uri.parse("content://config.test/update_fail"), null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("def", value("k"))
    }

    @Test
    fun providerRunsEnsureReadyOnFetchUpdate() {
        unready()
        val resolver = app.contentResolver
        // A path other than fetch_update returns null and leaves the handler thread free.
        assertNull(resolver.insert(Uri.parse("content://com.pay.vpremium.remoteconfig/other"), ContentValues()))
        assertTrue(handlerFree(2000))
        // fetch_update holds the handler thread until readiness: delete returns 0, and a posted
        // runnable cannot run within 200 ms.
        assertEquals(0, resolver.delete(Uri.parse("content://com.pay.vpremium.remoteconfig/fetch_update"), null, null))
        assertFalse(handlerFree(200))
        // Applying any config, here an empty object, ends that wait.
        ConfigManager.applyConfig("{}")
        assertTrue(handlerFree(2000))
        unready()
        val values = ContentValues().apply { put("from_process_name", "p") }
        // insert on fetch_update with a caller process name blocks the same way, and a reported
        // fetch failure also ends the wait.
        assertNull(resolver.insert(Uri.parse("content://com.pay.vpremium.remoteconfig/fetch_update"), values))
        assertFalse(handlerFree(200))
        ConfigManager.notifyFetchFailure()
        assertTrue(handlerFree(2000))

        var prepares = 0
        // prepare runs once for one fetch_update delete. The listener is cleared in finally so
        // later tests do not see it.
        ConfigManager.updateListener = object : ConfigClient {
            override fun baseUri() = "config.test"
            override fun load() {}
            override fun prepare() { prepares++ }
        }
        try {
            resolver.delete(Uri.parse("content://com.pay.vpremium.remoteconfig/fetch_update"), null, null)
            assertTrue(handlerFree(2000))
            assertEquals(1, prepares)
        } finally {
            ConfigManager.updateListener = null
        }
    }
}
