/*
 * A Retrofit interface for one form-encoded POST that sends a file name and returns the wrapped
 * upload-check entity.
 */
package com.pay.feature.feedback.network

import com.pay.feature.feedback.model.CheckUploadEntity
import com.pay.library.base.entity.BaseRequestEntity
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface IFeedbackRequestApi {
    @POST("")
    @FormUrlEncoded
    fun getUploadTempPath(
        @Url url: String?,
        @Field("filename") fileName: String?
    ): Call<BaseRequestEntity<CheckUploadEntity>>
}
