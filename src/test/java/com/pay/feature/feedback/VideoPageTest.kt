/*
 * Tests the video page FeedbackActivity shows to a logged-in host. logIn supplies a host whose
 * network builder carries a zip of logs, and the playback-fail entry moves the pager to page 2.
 * The page accepts a picked video and refuses one that is too large or missing; submitting uploads
 * the video, posts the form, then uploads the log archive. videoPage reaches the third page of the
 * first FeedbackFragment in the manager. The last test replays the log-then-video upload order
 * directly through FeedbackNetworkManager.
 */
package com.pay.feature.feedback

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.pay.feature.feedback.activity.FeedbackActivity
import com.pay.feature.feedback.fragment.FeedbackFragment
import com.pay.feature.feedback.network.FeedbackNetworkManager
import com.pay.feature.feedback.network.IFeedbackUploadImg
import common.kit.base.net.http.HttpHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class VideoPageTest : FeedbackTestBase() {

    /**
     * Builds a real zip holding one entry so the uploaded archive can be checked for the zip
     * signature.
     */
    private fun logZip() = File(app.filesDir, "logs.zip").apply {
        ZipOutputStream(outputStream()).use { it.putNextEntry(ZipEntry("plog.txt")); it.write("log line".toByteArray()) }
    }

    @Test
    fun loggedInHostGetsVideoPageThatSendsAndUploadsVideo() {
        val logZip = logZip()
        logIn(logZip.path)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Once logged in, the feedback bar is shown.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llFeedbackBar).visibility)
        activity.findViewById<View>(R.id.tvPlaybackFail).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, activity.findViewById<ViewPager>(R.id.viewpager).currentItem)
        val page = videoPage(activity).requireView()

        // Sets the length to 31 MiB (31 shl 20) with no data written; picking it is refused with a
        // toast and the add icon stays visible.
        val big = File(app.filesDir, "big.mp4").apply { RandomAccessFile(this, "rw").use { it.setLength(31L shl 20) } }
        page.findViewById<View>(R.id.flAddVideoParent).performClick()
        pick(activity, big.path)
        assertEquals(activity.getString(R.string.feedback_playback_video_to_big), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ivAdd).visibility)

        val video = File(app.filesDir, "v.mp4").apply { writeBytes(ByteArray(1000) { 7 }) }
        page.findViewById<View>(R.id.flAddVideoParent).performClick()
        pick(activity, video.path)
        // An accepted video replaces the add icon with a preview and a delete control.
        assertEquals(View.GONE, page.findViewById<View>(R.id.ivAdd).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ivAddVideo).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.flDeleteVideo).visibility)

        // A file in cacheDir that submitting must leave in place.
        val cached = File(app.cacheDir, "kept.txt").apply { writeText("other cached data") }
        page.findViewById<EditText>(R.id.etDes).setText("https://x.example/v")
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        waitFor { server.uploads.keys.any { it.endsWith(".mp4") } }
        val form = server.feedbacks.single()
        // The message names the video path and the link typed into the description.
        assertEquals("commit for playback  video ${video.path} link https://x.example/v", form["msg"])
        // ext_content key 0 holds the uploaded video's name, whose bytes must match the source
        // file.
        val videoName = JSONObject(form["ext_content"]!!).getString("0")
        assertTrue(video.readBytes().contentEquals(server.uploads[videoName]))
        // The log archive follows, uploaded under /feedback/1.zip.
        waitFor { server.uploads.keys.any { it.endsWith("/feedback/1.zip") } }
        assertTrue(cached.exists())
    }

    private fun videoPage(activity: FeedbackActivity) =
        (activity.supportFragmentManager.fragments[0] as FeedbackFragment).getFragments()[2]

    @Test
    fun missingPreparedOrPickedVideoIsNotKept() {
        logIn(File(app.filesDir, "logs.zip").path)
        val missing = File(app.filesDir, "missing.mp4").path
        // createArguments prefills a video path with no file behind it; the page opens, but
        // submitting stays disabled.
        val intent = Intent(app, FeedbackActivity::class.java).putExtras(FeedbackFragment.createArguments("x", missing, null))
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        assertEquals(2, activity.findViewById<ViewPager>(R.id.viewpager).currentItem)
        assertFalse(videoPage(activity).isCanSubmit())
        videoPage(activity).requireView().findViewById<View>(R.id.flAddVideoParent).performClick()
        pick(activity, missing)
        assertFalse(videoPage(activity).isCanSubmit())
    }

    /**
     * Logs in with the given archive, opens the video page, picks a 1000-byte video and submits,
     * then returns the video file.
     */
    private fun submitVideo(logZip: File): File {
        logIn(logZip.path)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tvPlaybackFail).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val video = File(app.filesDir, "v.mp4").apply { writeBytes(ByteArray(1000) { 7 }) }
        videoPage(activity).requireView().findViewById<View>(R.id.flAddVideoParent).performClick()
        pick(activity, video.path)
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        return video
    }

    @Test
    fun unreadableLogArchiveStillSendsTheVideo() {
        // A log path with no file behind it does not stop the video upload.
        submitVideo(File(app.filesDir, "absent.zip"))
        waitFor { server.uploads.keys.any { it.endsWith(".mp4") } }
    }

    @Test
    fun logRetryUploadsTheLogAndKeepsTheExtraFile() {
        val logZip = logZip()
        logIn(logZip.path)
        val base = System.getProperty(HttpHelper.SERVER_PROPERTY)
        // Port 1 on localhost makes the first log upload fail.
        System.setProperty(HttpHelper.SERVER_PROPERTY, "http://127.0.0.1:1")
        val video = File(app.filesDir, "v.mp4").apply { writeBytes(ByteArray(1000) { 7 }) }
        // as commitFeedback does: the extra file goes when the log upload reports back
        FeedbackNetworkManager.uploadFile(false, "9", logZip.path, object : IFeedbackUploadImg {
            // Runs with the log upload's result: the address is restored first, then on failure
            // the video goes up under the name x.
            override fun onUpload(isSuccess: Boolean, path: String?) {
                System.setProperty(HttpHelper.SERVER_PROPERTY, base)
                if (!isSuccess) FeedbackNetworkManager.uploadFile(true, "x", video.path, null)
            }
        })
        waitFor { server.uploads.keys.any { it.endsWith("/x.mp4") } }
        // The log upload is sent again after the failure; advancing the looper 5 seconds lets that
        // attempt run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        waitFor { server.uploads.keys.any { it.endsWith("/9.zip") } }
        val zip = server.uploads.entries.single { it.key.endsWith("/9.zip") }.value
        // The uploaded log is still a zip, starting with the PK signature.
        assertEquals("PK", String(zip, 0, 2))
        // The video file is kept after its upload.
        assertTrue(video.exists())
    }
}
