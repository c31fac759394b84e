package com.pay.feature.feedback.network

import lib.common.base.net.api.RetrofitFactory

object FeedbackRequestApi {
    @JvmField
    var api: IFeedbackRequesetApi? = null
    /**
     * Built once on first call with the host at that time; later host changes are not picked up.
     */
    fun getRequestApi(): IFeedbackRequesetApi {
        if (api == null) {
            api =
                RetrofitFactory(FeedbackNetworkManager.getHost()).create(
                    IFeedbackRequesetApi::class.java
                )
        }
        return api!!
    }
}
