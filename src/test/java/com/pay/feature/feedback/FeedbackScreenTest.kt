/*
 * Exercises FeedbackActivity end to end against StandInServer. It covers the app-start wiring of
 * FeedbackNetworkManager, enabling submit as fields fill, the posted form, the thanks dialog,
 * state across recreation, the offline path and statistics events. The test instance subscribes
 * itself to EventBus only around the submit test, collecting String events into posted.
 * submitRecordingStats turns statistics on for one submit, reads only the events added after it
 * began, and restores the old config even if waiting fails.
 */
package com.pay.feature.feedback

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.core.ServiceLocator
import app.feedback.ui.FeedbackThanksDialog
import app.statistics.StatisticsConfig
import app.statistics.StatisticsService
import com.pay.feature.feedback.activity.FeedbackActivity
import com.pay.feature.feedback.fragment.FeedbackFragment
import com.pay.feature.feedback.network.FeedbackNetworkManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackScreenTest : FeedbackTestBase() {
    private val posted = mutableListOf<String>()

    /**
     * EventBus calls this with each posted String event while the test is registered.
     */
    @Subscribe
    fun onEvent(event: String) {
        posted.add(event)
    }

    @Test
    fun appStartHandsFeedbackConfigToNetworkManager() {
        assertTrue(FeedbackApplication.getInstance() != null)
        // The application instance already exists before test code runs, and it has already set
        // the network manager's host and paths.
        assertEquals("https://api.feedback.example", FeedbackNetworkManager.host)
        assertEquals("/api/feedback/feedback/add_feedback", FeedbackNetworkManager.api)
        assertEquals("/sapi/media/mw/upload_tmp", FeedbackNetworkManager.upLoadFileApi)
    }

    @Test
    fun submitPostsFeedbackAndDoneClosesScreen() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Without a logged-in host the pager has a single page and the feedback bar is hidden.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llFeedbackBar).visibility)
        val submit = activity.findViewById<Button>(R.id.btnSubmit)
        // Submit starts half transparent and unclickable; filling in the fields makes it opaque
        // and clickable.
        assertEquals(0.5f, submit.alpha)
        assertFalse(submit.isClickable)
        activity.findViewById<EditText>(R.id.etDes).setText("crash on start")
        activity.findViewById<EditText>(R.id.etContactInfo).setText("+100")
        assertEquals(1f, submit.alpha)
        assertTrue(submit.isClickable)

        // Registered only for this block so no other test's events land in posted; finally
        // unregisters even when an assertion fails.
        EventBus.getDefault().register(this)
        try {
            submit.performClick()
            waitFor { server.feedbacks.isNotEmpty() }
            val form = server.feedbacks[0]
            assertEquals("crash on start", form["msg"])
            // Contact info is sent in the whatsappid field, and ext_content is an empty JSON
            // object when nothing is attached.
            assertEquals("+100", form["whatsappid"])
            assertEquals("{}", form["ext_content"])
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog is FeedbackThanksDialog && dialog.isShowing)
            dialog.findViewById<TextView>(R.id.tvDone).performClick()
            // Idling runs the work the Done click posted before checking that the activity is
            // finishing and that feedback_close was sent.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertTrue(activity.isFinishing)
            assertTrue("feedback_close" in posted)
        } finally {
            EventBus.getDefault().unregister(this)
        }
    }

    @Test
    fun recreatedScreenAndViewKeepOnePageSetThatSubmits() {
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        controller.get().findViewById<EditText>(R.id.etDes).setText("typed before rotation")
        // Text typed before recreate must survive into the restored form and be what gets
        // submitted.
        val activity = controller.recreate().get()
        val screens = activity.supportFragmentManager.fragments.filterIsInstance<FeedbackFragment>()
        assertEquals(1, screens.size)
        // Detaching and reattaching rebuilds the fragment's view; its page list must still hold
        // one page rather than growing.
        activity.supportFragmentManager.beginTransaction().detach(screens[0]).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(screens[0]).commitNow()
        assertEquals(1, screens[0].getFragments().size)
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        waitFor { server.feedbacks.isNotEmpty() }
        assertEquals("typed before rotation", server.feedbacks[0]["msg"])
    }

    @Test
    fun submitWithoutNetworkOnlyToasts() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device look offline to the activity.
        shadowOf(cm).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etDes).setText("x")
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        // The sleep gives any background work time before the looper is drained; afterwards no
        // request has reached the server and no dialog has opened.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.feedback_network_error), ShadowToast.getTextOfLatestToast())
        assertTrue(server.feedbacks.isEmpty())
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }

    /** Submits "hello" with statistics sending on and gives the feedback events sent, once the last is in. */
    private fun submitRecordingStats(last: String): List<String> {
        val stats = ServiceLocator.get(StatisticsService::class.java)
        // Saved so that finally can restore the shared service's config.
        val old = stats.config
        // Events already sent are skipped by dropping the first before entries.
        val before = stats.sent.size
        stats.init(StatisticsConfig.Builder().setEnabled(true).build())
        // Each event is rendered as its name followed by its params map, e.g.
        // feedback_text{state=1}, and only feedback_ events are kept.
        val events = { stats.sent.drop(before).map { it.name + it.params }.filter { it.startsWith("feedback_") } }
        try {
            val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
            activity.findViewById<EditText>(R.id.etDes).setText("hello")
            activity.findViewById<Button>(R.id.btnSubmit).performClick()
            // Waits for the named last event rather than a fixed time, since the final state
            // report arrives after the network call returns.
            waitFor { last in events() }
        } finally {
            stats.init(old)
        }
        return events()
    }

    @Test
    fun feedbackFlowReportsItsStatistics() {
        // Expected order: screen impression, app-error impression, text state 1, submit, then
        // state 2 once the post succeeds.
        assertEquals(
            listOf(
                "feedback_dial{from=slidebar, act=imp}", "feedback_dial{from=slidebar, act=imp_app_error}",
                "feedback_text{state=1}", "feedback_dial{from=slidebar, act=submit}", "feedback_text{state=2}"
            ), submitRecordingStats("feedback_text{state=2}")
        )
    }

    @Test
    fun failedFeedbackPostIsReportedAsFailure() {
        // With the server stopped the post fails, so the flow ends with state=3 and never reports
        // state=2.
        server.stop()
        assertTrue("feedback_text{state=2}" !in submitRecordingStats("feedback_text{state=3}"))
    }
}
