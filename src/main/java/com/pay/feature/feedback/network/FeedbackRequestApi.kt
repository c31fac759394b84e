/*
 * Builds one IFeedbackRequestApi for the feedback host on the first getRequestApi call and returns
 * that cached instance afterwards; setting api to null forces a rebuild.
 */
package com.pay.feature.feedback.network

import app.network.http.client.ServiceBuilder

object FeedbackRequestApi {
    @JvmField
    var api: IFeedbackRequestApi? = null
    fun getRequestApi(): IFeedbackRequestApi {
        if (api == null) {
            api =
                ServiceBuilder(FeedbackNetworkManager.host).create(
                    IFeedbackRequestApi::class.java
                )
        }
        return api!!
    }
}
