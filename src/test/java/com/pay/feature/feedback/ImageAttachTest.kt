/*
 * Covers attaching images to the feedback form through the tiles in llImage. It goes through picks
 * served by pick(), uploads to StandInServer, the failure overlay and retry, deletion, the
 * four-image limit and re-encoding of large files. The activity is built when the test instance is
 * constructed, before the base class's @Before runs. tiles is re-read on every access, so it
 * always reflects the current view children.
 */
package com.pay.feature.feedback

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.pay.feature.feedback.activity.FeedbackActivity
import common.kit.base.net.http.HttpHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageAttachTest : FeedbackTestBase() {
    private val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
    private val tiles get() = activity.findViewById<LinearLayout>(R.id.llImage)

    /**
     * Fills size bytes counting 0 to 255 cyclically, so the upload can be compared byte for byte.
     */
    private fun image(name: String, size: Int = 100) = File(app.cacheDir, name).apply { writeBytes(ByteArray(size) { it.toByte() }) }

    private fun attach(file: File) {
        // Here the last child is the add tile, and tapping it opens the picker.
        tiles.getChildAt(tiles.childCount - 1).performClick()
        pick(activity, file.path)
    }

    @Test
    fun pickedImageUploadsAndGoesIntoSubmit() {
        val file = image("a.png")
        attach(file)
        // The upload shows a progress dialog; its hiding marks the upload as finished.
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        val name = server.uploads.keys.single()
        // The uploaded name sits under a fixed feedback folder with a hex-and-dash id and keeps
        // the .png extension.
        assertTrue(name, name.matches(Regex("tmp/recycle/1m/client/upload/vpremium/feedback/[-0-9a-f]+\\.png")))
        assertTrue(file.readBytes().contentEquals(server.uploads[name]))
        // One image tile plus the add tile.
        assertEquals(2, tiles.childCount)
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        waitFor { server.feedbacks.isNotEmpty() }
        // ext_content maps each attachment index to its uploaded name, here key 0.
        assertEquals(name, JSONObject(server.feedbacks[0]["ext_content"]!!).getString("0"))
    }

    @Test
    fun failedUploadShowsOverlayAndRetriesOnTap() {
        val base = System.getProperty(HttpHelper.SERVER_PROPERTY)
        // Pointing at port 1 on localhost makes the upload fail.
        System.setProperty(HttpHelper.SERVER_PROPERTY, "http://127.0.0.1:1")
        attach(image("b.png"))
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.upload_fail) }
        val tile = tiles.getChildAt(0)
        assertEquals(View.VISIBLE, tile.findViewById<View>(R.id.flFail).visibility)
        // Restoring the real address before the tap lets the retry succeed.
        System.setProperty(HttpHelper.SERVER_PROPERTY, base)
        tile.performClick()
        waitFor { server.uploads.isNotEmpty() }
    }

    @Test
    fun missingOrUnresolvedPickFailsVisibly() {
        // A path with no file behind it fails at once, with no waiting, showing the toast and the
        // failure overlay.
        attach(File(app.cacheDir, "gone.png"))
        assertEquals(activity.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, tiles.getChildAt(0).findViewById<View>(R.id.flFail).visibility)
        ShadowToast.reset()
        tiles.getChildAt(tiles.childCount - 1).performClick()
        // A null path makes PickProvider return a null DATA value; afterwards there is still only
        // the failed tile plus the add tile.
        pick(activity, null)
        assertEquals(activity.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast())
        assertEquals(2, tiles.childCount)
    }

    @Test
    fun uploadEndingAfterScreenClosedIsIgnored() {
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java).setup()
        val tiles = controller.get().findViewById<LinearLayout>(R.id.llImage)
        tiles.getChildAt(0).performClick()
        pick(controller.get(), image("d.png").path)
        // The screen is destroyed before the upload returns; the test passes if the late result
        // runs on the looper without throwing.
        controller.pause().stop().destroy()
        waitFor { server.uploads.isNotEmpty() }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun deleteRemovesTileAndFourthImageHidesAddTile() {
        // Four picks leave four image tiles and no add tile.
        repeat(4) { attach(image("c$it.png")) }
        waitFor { server.uploads.size == 4 }
        assertEquals(4, tiles.childCount)
        assertTrue((0 until 4).all { tiles.getChildAt(it).findViewById<View>(R.id.ivDelete) != null })
        tiles.getChildAt(1).findViewById<View>(R.id.ivDelete).performClick()
        // After one deletion there are three images plus the add tile again, which has no delete
        // button.
        assertEquals(4, tiles.childCount)
        assertEquals(null, tiles.getChildAt(3).findViewById<View>(R.id.ivDelete))
    }

    @Test
    fun imageOverThreeMegabytesIsReencodedBeforeUpload() {
        // 4 shl 20 is 4 MiB, more than the 3 MiB (3 shl 20) bound the upload must fall under.
        val big = image("big.png", 4 shl 20)
        attach(big)
        waitFor { server.uploads.isNotEmpty() }
        val (name, bytes) = server.uploads.entries.single()
        assertTrue(name, name.endsWith(".jpg"))
        assertTrue(bytes.size < 3 shl 20)
        assertTrue(big.exists())
        // The original file stays, and the re-encoded copy in externalCacheDir is gone after the
        // upload.
        assertTrue(File(activity.externalCacheDir, name.substringAfterLast('/')).exists().not())
    }
}
