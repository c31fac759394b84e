/*
 * Makes the status bar see-through so that content can draw beneath it. On versions below KitKat
 * nothing changes.
 */
package app.feedback.util

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.FloatRange

object StatusBarUtils {
    /**
     * 设置状态栏透明度
     *
     * @param statusBarAlpha 透明度
     */
    @JvmStatic
    fun setStatusBarAlpha(window: Window, @FloatRange(from = 0.0, to = 1.0) statusBarAlpha: Float) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }
        setTranslucentStatus(window)
        // Needs setContentView to have run, because the root is taken as the first child of the
        // content frame and is typed non-null.
        val contentView: ViewGroup = window.getDecorView().findViewById<View>(android.R.id.content) as ViewGroup
        val rootView: View = contentView.getChildAt(0)
        if (rootView.getFitsSystemWindows()) {
            //注意不是设置 ContentView 的 FitsSystemWindows, 而是设置 ContentView 的第一个子 View
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                rootView.setOnApplyWindowInsetsListener(null)
            }
            // Without this, the root would keep padding itself below the bar, and content would
            // not draw beneath it.
            rootView.setFitsSystemWindows(false)
        }
    }

    private fun setTranslucentStatus(window: Window) {
        // From Lollipop on, the window draws its own bar background in transparent. The layout
        // flags extend the content under the bar and keep insets stable. On KitKat only the
        // translucent flag is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(Color.TRANSPARENT)
            val decorView: View = window.getDecorView()
            var systemUiVisibility: Int = decorView.systemUiVisibility
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.getDecorView().setSystemUiVisibility(systemUiVisibility)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }
}
