/*
 * Builds the POST request that sends a file name to the feedback upload endpoint and delivers a
 * CheckUploadEntity result to the callback. The factory follows the same steps as FeedbackRequest.
 * It takes the host and upload API from FeedbackNetworkManager, turns caching off, adds the
 * filename field to the shared public parameters, and applies the default settings.
 */
package com.pay.feature.feedback.network

import android.text.TextUtils
import app.core.ServiceLocator
import lib.common.base.net.request.RequestDefaults
import lib.common.base.net.request.RequestListeners
import lib.common.base.net.request.builder.RequestBuilder
import lib.common.base.net.api.BaseNetworkRequest
import app.network.NetworkReporterService
import com.pay.feature.feedback.model.CheckUploadEntity
import com.pay.library.base.entity.BaseRequestEntity

/**
 * The constructor is internal, so code outside this module gets instances only through
 * getUploadUrlRequest.
 */
class GetUploadUrlRequest internal constructor(builder: RequestBuilder<BaseRequestEntity<CheckUploadEntity>>) :
    BaseNetworkRequest<BaseRequestEntity<CheckUploadEntity>>(builder) {
    companion object {
        fun getParamTreeMap(): Map<String, String> {
            return ServiceLocator.get(
                NetworkReporterService::class.java
            ).getPublicParams()
        }

        fun getUploadUrlRequest(
            fileName: String,
            callback: RequestListeners.Callback<BaseRequestEntity<CheckUploadEntity>>
        ): GetUploadUrlRequest {
            val requestBuilder =
                RequestBuilder<BaseRequestEntity<CheckUploadEntity>>()
            //设置Host
            requestBuilder.setHost(FeedbackNetworkManager.host)
            //设置Api
            requestBuilder.setApi(FeedbackNetworkManager.upLoadFileApi)
            //设置请求方式
            requestBuilder.setMethod(RequestBuilder.POST)
            requestBuilder.setCallback(callback)
            //是否Cache
            requestBuilder.setCacheable(false)
            // 获取参数
            val paramTreeMap = getParamTreeMap() as MutableMap<String, String>
            // An empty fileName sends only the public parameters, with no filename key.
            if (!TextUtils.isEmpty(fileName)) {
                paramTreeMap["filename"] = fileName
            }
            //设置参数
            requestBuilder.setParams(paramTreeMap)
            requestBuilder.setDefaults(RequestDefaults.get())
            return GetUploadUrlRequest(requestBuilder)
        }
    }

}
