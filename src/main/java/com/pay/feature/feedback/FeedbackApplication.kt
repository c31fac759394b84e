/*
 * Keeps a static reference to the running application and, at startup, passes the network builder
 * from the FeedbackHost service to FeedbackNetworkManager.
 */
package com.pay.feature.feedback

import android.app.Application

import app.feedback.api.FeedbackHost
import com.pay.feature.feedback.network.FeedbackNetworkManager
import app.core.ServiceLocator

class FeedbackApplication: Application() {

    companion object {
        private var instance: FeedbackApplication? = null

        fun getInstance(): FeedbackApplication? {
            return instance
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // When the host returns no builder, FeedbackNetworkManager.init is skipped.
        ServiceLocator.get(FeedbackHost::class.java)
            .getNetworkBuilder()
            ?.let {
                FeedbackNetworkManager.init(it)
            }
    }

}
