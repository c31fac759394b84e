/*
 * Builds the POST request that submits a feedback message, a WhatsApp id and a list of file paths.
 * The factory fills a RequestBuilder with the feedback host and API and turns caching off. It
 * takes the public parameters from NetworkReporterService, adds the feedback fields, and wraps the
 * builder in a FeedbackRequest that reports to the given callback.
 */
package com.pay.feature.feedback.network

import android.text.TextUtils
import app.core.ServiceLocator
import lib.common.base.net.request.RequestDefaults
import lib.common.base.net.request.RequestListeners
import lib.common.base.net.request.builder.RequestBuilder
import lib.common.base.net.api.BaseNetworkRequest
import app.network.NetworkReporterService
import com.pay.feature.feedback.model.FeedbackDataEntity
import com.pay.library.base.entity.BaseRequestEntity
import org.json.JSONObject

class FeedbackRequest constructor(builder: RequestBuilder<BaseRequestEntity<FeedbackDataEntity>>) :
    BaseNetworkRequest<BaseRequestEntity<FeedbackDataEntity>>(builder) {
    companion object {
        fun getParamTreeMap(): Map<String, String> {
            return ServiceLocator.get(
                NetworkReporterService::class.java
            ).getPublicParams()
        }

        fun newFeedbackRequest(
            msg: String,
            whatsappid: String,
            filePath: MutableList<String>,
            callback: RequestListeners.Callback<BaseRequestEntity<FeedbackDataEntity>>
        ): FeedbackRequest {
            val requestBuilder =
                RequestBuilder<BaseRequestEntity<FeedbackDataEntity>>()
        
            requestBuilder.setHost(FeedbackNetworkManager.host)
            requestBuilder.setApi(FeedbackNetworkManager.api)
            requestBuilder.setMethod(RequestBuilder.POST)
            requestBuilder.setCallback(callback)
            requestBuilder.setCacheable(false)
            // The public parameters are cast to a mutable map so the feedback fields can be
            // written into that same map.
            val paramTreeMap = getParamTreeMap() as MutableMap<String, String>
            // An empty msg leaves the key out, while whatsappid is always sent, even when empty.
            if (!TextUtils.isEmpty(msg)) {
                paramTreeMap["msg"] = msg
            }
            paramTreeMap["whatsappid"] = whatsappid
            val size = filePath.size
            val jsonObject = JSONObject()
            // Paths are keyed by list index, so ["a.jpg","b.jpg"] becomes
            // {"0":"a.jpg","1":"b.jpg"}, and an empty list sends "{}".
            for (i in 0 until size) {
                val path = filePath[i]
                jsonObject.put(i.toString(), path)
            }
            paramTreeMap["ext_content"] = jsonObject.toString()
            // This empties the caller's list after serialization, so the list is empty when the
            // method returns.
            filePath.clear()
            requestBuilder.setParams(paramTreeMap)
            requestBuilder.setDefaults(RequestDefaults.get())
            return FeedbackRequest(requestBuilder)
        }
    }

}
