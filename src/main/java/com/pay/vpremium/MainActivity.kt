/*
 * Hosts the main screen. onCreate inflates the layout, makes the status bar fully transparent,
 * calls SdkInitializer.release() and obtains Firebase Analytics. onDestroy calls
 * SdkInitializer.refresh(), so the two SdkInitializer calls bracket the activity's lifetime.
 */
package com.pay.vpremium

import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.ui.AppBarConfiguration
import app.env.init.SdkInitializer
import app.feedback.util.StatusBarUtils
import com.google.firebase.analytics.FirebaseAnalytics

class MainActivity : AppCompatActivity() {

    lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * This is set in onCreate, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        StatusBarUtils.setStatusBarAlpha(window, 0f)
        SdkInitializer.release()
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Returning true lets the inflated menu be shown.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkInitializer.refresh()
    }
}
