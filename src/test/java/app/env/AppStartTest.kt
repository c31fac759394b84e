/*
 * After Robolectric starts the real application, checks the wiring start-up leaves behind. This
 * covers Crashlytics keys and collection, the statistics, purchase and network-reporter configs
 * held by ServiceLocator, the plog file logger and the single lifecycle module. The second test
 * checks that event builders gather their params and, while statistics is disabled, write each
 * event to plog and send none.
 */
package app.env

import android.util.Log
import app.billing.api.PublicParamProvider
import app.common.env.CommonEnv
import app.common.util.DeviceIdUtils
import app.common.util.DeviceInfo
import app.core.ServiceLocator
import app.core.log.Logger
import app.env.init.StatisticsInitializer
import app.network.NetworkReporterService
import app.statistics.StatisticsService
import com.app.base.sdk.purchase.PurchaseService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pay.vpremium.app.VpremiumApplication
import ext.app.lifecycle.delegate.AppLifecycleDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reads the plog file the logger writes, or returns empty text before the file exists.
     */
    private fun plog() = File(app.filesDir, "plog/plog.txt").let { if (it.exists()) it.readText() else "" }

    @Test
    fun startUpConfiguresEnvironment() {
        assertTrue(app is VpremiumApplication)
        assertEquals(app, CommonEnv.getContext())
        val crash = FirebaseCrashlytics.getInstance()
        // Start-up sets exactly these three custom keys, with debug false.
        assertEquals(
            mapOf("androidid" to DeviceIdUtils.getDeviceId(app), "debug" to false, "country" to DeviceInfo.getCountry(app)),
            crash.customKeys
        )
        assertTrue(crash.isCrashlyticsCollectionEnabled)
        assertTrue(AppProcessTracker.mainProcessStarted)

        val stats = ServiceLocator.get(StatisticsService::class.java).config
        // Host and path are stored apart and only joined here to compare with the full address.
        assertEquals("https://l.app-host.example/api/log/addlogs", stats.logHost + stats.logPath)
        // Statistics sending is off, which the second test relies on.
        assertFalse(stats.isEnabled)

        val sdk = ServiceLocator.get(PurchaseService::class.java).config
        assertEquals(listOf(app.packageName, "/api/dev/device/install2"), sdk.params)
        assertEquals(listOf("https://api.app-host.example", "/api/dev/device/get_did2", "/api/dev/device/signin2"),
            listOf(sdk.host, sdk.didPath, sdk.signInPath))

        val net = ServiceLocator.get(NetworkReporterService::class.java).config
        assertEquals("vpremium", net.segment)
        assertTrue(net.crashReporter is ErrorReporter && net.paramProvider is PublicParamProvider)
        assertEquals(listOf("uuid", "sign", "network_type"), net.cacheFilterParams)

        assertTrue(File(app.filesDir, "plog").isDirectory)
        // Info lines are formatted with their args and land in plog as "I/tag: text", for example
        // "I/start: info 1". Debug lines reach Logcat but not plog.
        Logger.info("start", "info %d", 1)
        Logger.d("start", "debug line")
        assertTrue(plog().contains("I/start: info 1"))
        assertFalse(plog().contains("debug line"))
        assertTrue(ShadowLog.getLogsForTag("start").any { it.type == Log.DEBUG && it.msg == "debug line" })
        // single() fails unless exactly one module is registered.
        assertTrue(AppLifecycleDelegate.getInstance().modules.single() is com.pay.feature.feedback.FeedbackApplication)
    }

    @Test
    fun eventsTakeParamsAndOnlyLogWhenSendingOff() {
        // put, addParam and putAll all add to one param set, which is logged in the order added:
        // a, b, c.
        ApiProvider.getService("request_sku_details").put("a", "1").addParam("b", "2").putAll(mapOf("c" to "3")).send()
        StatisticsInitializer.getReporter("purchase_error").addParam("error_code", "7").send()
        assertTrue(plog().contains("event request_sku_details{a=1, b=2, c=3}"))
        assertTrue(plog().contains("event purchase_error{error_code=7}"))
        // No event went out, because statistics sending is disabled after start-up.
        assertTrue(ServiceLocator.get(StatisticsService::class.java).sent.none { it.name == "request_sku_details" })

        // The report becomes the newest Crashlytics log line, prefixed "on error, desc=".
        ErrorReporter().report("lost")
        assertEquals("on error, desc=lost", FirebaseCrashlytics.getInstance().logs.last())
    }
}
