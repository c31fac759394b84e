/*
 * Pairs a local path with an isSuccess flag and a netPath value.
 */
package com.pay.feature.feedback.model

data class UploadModel(var path: String?, var isSuccess: Boolean, var netPath: String?)
