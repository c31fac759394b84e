package com.pay.feature.feedback

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.pay.feature.feedback.activity.FeedbackActivity
import com.pay.feature.feedback.fragment.FeedbackFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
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

    @Test
    fun loggedInHostGetsVideoPageThatSendsAndUploadsVideo() {
        val logZip = File(app.filesDir, "logs.zip")
        ZipOutputStream(logZip.outputStream()).use { it.putNextEntry(ZipEntry("plog.txt")); it.write("log line".toByteArray()) }
        logIn(logZip.path)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llFeedbackBar).visibility)
        activity.findViewById<View>(R.id.tvPlaybackFail).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, activity.findViewById<ViewPager>(R.id.viewpager).currentItem)
        val page = (activity.supportFragmentManager.fragments[0] as FeedbackFragment).getFragments()[2].requireView()

        val big = File(app.filesDir, "big.mp4").apply { RandomAccessFile(this, "rw").use { it.setLength(31L shl 20) } }
        page.findViewById<View>(R.id.flAddVideoParent).performClick()
        pick(activity, big.path)
        assertEquals(activity.getString(R.string.feedback_playback_video_to_big), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ivAdd).visibility)

        val video = File(app.filesDir, "v.mp4").apply { writeBytes(ByteArray(1000) { 7 }) }
        page.findViewById<View>(R.id.flAddVideoParent).performClick()
        pick(activity, video.path)
        assertEquals(View.GONE, page.findViewById<View>(R.id.ivAdd).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ivAddVideo).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.flDeleteVideo).visibility)

        page.findViewById<EditText>(R.id.etDes).setText("https://x.example/v")
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        waitFor { server.uploads.keys.any { it.endsWith(".mp4") } }
        val form = server.feedbacks.single()
        assertEquals("commit for playback  video ${video.path} link https://x.example/v", form["msg"])
        val videoName = JSONObject(form["ext_content"]!!).getString("0")
        assertTrue(video.readBytes().contentEquals(server.uploads[videoName]))
        assertTrue(server.uploads.keys.any { it.endsWith("/feedback/1.zip") })
    }
}
