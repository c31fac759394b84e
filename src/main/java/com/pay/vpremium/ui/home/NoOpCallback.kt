package com.pay.vpremium.ui.home

import com.pay.library.base.entity.BaseRequestEntity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback that ignores the result of a pay detail upload.
 */
class NoOpCallback : Callback<BaseRequestEntity<Any>> {
    /**
     * Pay detail uploads are fire-and-forget: a failure is not retried, logged or shown to the
     * user.
     */
    override fun onFailure(call: Call<BaseRequestEntity<Any>>, t: Throwable) {
        // no-op
    }

    override fun onResponse(
        call: Call<BaseRequestEntity<Any>>,
        response: Response<BaseRequestEntity<Any>>
    ) {
        // no-op
    }
}
