package com.pay.feature.feedback.network

import app.network.http.client.ServiceBuilder

object FeedbackRequestApi {
    @JvmField
    var api: IFeedbackRequesetApi? = null
    /**
     * Built once on first call with the host at that time; later host changes are not picked up.
     */
    fun getRequestApi(): IFeedbackRequesetApi {
        if (api == null) {
            api =
                ServiceBuilder(FeedbackNetworkManager.host).create(
                    IFeedbackRequesetApi::class.java
                )
        }
        return api!!
    }
}
