/*
 * Gives subclass fragments a helper that looks up the platform's status bar height dimension by
 * name and returns it in pixels.
 */
package com.pay.feature.feedback.fragment

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * Base of the feedback screens' fragments: their toolbars sit below the status bar.
 */
abstract class FeedbackBaseFragment : Fragment() {

    /**
     * The status bar height of the system dimension, 0 when the system has none.
     */
    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when no resource has that name, which is why the next line tests
        // id > 0.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
