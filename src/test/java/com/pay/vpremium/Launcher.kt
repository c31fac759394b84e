/*
 * Runs as a test so the whole app can be started and inspected without a device. The server and
 * catalogue come first, then each screen is built, laid out, printed and rendered to PNG with
 * Robolectric's native graphics at the configured size: 360x640 dp at xhdpi's density of 2 gives
 * 720x1280 px. end() in the finally block clears the shared state even when a screen fails or
 * times out.
 */
package com.pay.vpremium

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pay.feature.feedback.activity.FAQActivity
import com.pay.feature.feedback.activity.FeedbackActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app (README's start command): the stand-in server and billing catalogue, then the app from its
 * manifest; prints what each screen shows and saves it as target/screens/<screen>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {
    @Test
    fun start() {
        HomeEnv.serve()
        HomeEnv.fillCatalogue()
        try {
            // the manifest's launcher activity
            val app = org.robolectric.RuntimeEnvironment.getApplication()
            // The home activity is looked up from the manifest's launch intent, so it follows
            // whichever activity is declared as launcher. The home screen counts as ready once the
            // flex box has tiles.
            val launcher = Class.forName(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
            screen(launcher.asSubclass(Activity::class.java), "home") { it.findViewById<ViewGroup>(R.id.flex_box_layout).childCount > 0 }
            screen(FeedbackActivity::class.java, "feedback")
            screen(FAQActivity::class.java, "faq")
        } finally {
            HomeEnv.end()
        }
    }

    /**
     * Feedback and FAQ use the default ready check, which is true at once, so they are captured
     * after a single looper pass.
     */
    private fun <T : Activity> screen(type: Class<T>, name: String, ready: (T) -> Boolean = { true }) {
        val activity = Robolectric.buildActivity(type).setup().get()
        HomeEnv.waitUntil("the $name screen") { ready(activity) }
        val root = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        // Measures and lays out exactly at the display size, so the bitmap drawn below covers the
        // whole view.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        println("== $name screen")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // mkdirs creates target/screens on first use. The quality value 100 has no effect on PNG,
        // which is lossless.
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }

    /**
     * Prints visible, non-blank texts depth-first and skips any subtree whose root is not shown.
     */
    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
