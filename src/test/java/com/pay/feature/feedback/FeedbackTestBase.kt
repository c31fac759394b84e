/*
 * Shared setup for the feedback tests. Before each test a StandInServer starts and its address
 * goes into the HttpHelper.SERVER_PROPERTY system property; storage permission is granted and
 * PickProvider is created under the PICK authority to serve picked files. After each test the
 * server stops and the property points at port 1 on localhost. Any host put in through useHost or
 * logIn is removed from ServiceLocator's INSTANCES map, and FeedbackNetworkManager is
 * re-initialised from the host that lookup then returns.
 */
package com.pay.feature.feedback

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import app.core.ServiceLocator
import app.feedback.api.FeedbackHost
import com.pay.feature.feedback.network.FeedbackNetworkManager
import common.kit.base.net.http.HttpHelper
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StandInServer

/** Starts the stand-in server behind app.server; helpers to wait, pick files and act as a logged-in host. */
abstract class FeedbackTestBase {
    val app = RuntimeEnvironment.getApplication()
    lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer(null)
        System.setProperty(HttpHelper.SERVER_PROPERTY, server.start())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.buildContentProvider(PickProvider::class.java).create(PICK)
    }

    @After
    fun stopServer() {
        server.stop()
        System.setProperty(HttpHelper.SERVER_PROPERTY, "http://127.0.0.1:1")
        // Drops the override put in by useHost so later lookups no longer see it.
        hosts().remove(FeedbackHost::class.java)
        FeedbackNetworkManager.init(ServiceLocator.get(FeedbackHost::class.java).getNetworkBuilder())
    }

    /** Runs the main looper until cond holds (background HTTP calls post back to it). */
    fun waitFor(cond: () -> Boolean) {
        // Gives up after 10 seconds with the IllegalStateException from check; each round drains
        // the main looper, tests cond, then sleeps 20 ms so background threads can move on.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Answers the picker started by the activity with a content uri whose DATA column is path (null: no path). */
    fun pick(activity: Activity, path: String?) {
        // Takes the most recent startActivityForResult, so call this right after the tap that
        // opens the picker.
        val started = shadowOf(activity).nextStartedActivityForResult
        val uri = Uri.parse("content://$PICK/media").buildUpon().apply { path?.let { appendQueryParameter("path", it) } }.build()
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun hosts() = ServiceLocator::class.java.getDeclaredField("INSTANCES")
        .apply { isAccessible = true }.get(null) as MutableMap<Class<*>, Any>

    /** Hands in a logged-in host, whose network builder adds the log archive logZip, in place of the registered one. */
    fun logIn(logZip: String) {
        val registered = ServiceLocator.get(FeedbackHost::class.java)
        val host = object : FeedbackHost by registered {
            override fun isLoggedIn() = true
            // Extends the registered builder with logZip through path(); FeedbackNetworkManager is
            // re-initialised from it below so uploads carry that archive.
            override fun getNetworkBuilder() = registered.getNetworkBuilder().path(logZip)
        }
        useHost(host)
        FeedbackNetworkManager.init(host.getNetworkBuilder())
    }

    /** Hands in host in place of the registered one for this test. */
    fun useHost(host: FeedbackHost) {
        hosts()[FeedbackHost::class.java] = host
    }

    /**
     * Answers any query with one row whose DATA column is the uri's path parameter, or null when
     * it is absent; every write is a no-op.
     */
    class PickProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(uri.getQueryParameter("path"))) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    companion object {
        const val PICK = "feedback.test.pick"
    }
}
