/*
 * Callback that reports whether an upload succeeded, with a path that may be null.
 */
package com.pay.feature.feedback.network

interface IFeedbackUploadImg {
    fun onUpload(isSuccess: Boolean, path: String?)
}
