/*
 * Shows the FAQ screen by placing one FAQFragment into the flParent container with a zero-alpha
 * status bar. The fragment gets the launching intent's extras as its arguments.
 */
package com.pay.feature.feedback.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.feedback.util.StatusBarUtils

import com.pay.feature.feedback.R
import com.pay.feature.feedback.fragment.FAQFragment

class FAQActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_ui_activity)

        StatusBarUtils.setStatusBarAlpha(window, 0F)

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.flParent, FAQFragment().apply {
                    // The fragment reads the same extras the activity was started with, or null
                    // arguments if the intent had no extras.
                    arguments = intent.extras
                })
                .commit()
        }
    }
}
