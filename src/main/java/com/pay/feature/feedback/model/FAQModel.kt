/*
 * One FAQ entry with id, title, content and an isUploadFile flag, false by default.
 */
package com.pay.feature.feedback.model

data class FAQModel(
    var id: String?,
    var title: String?,
    var content: String?,
    var isUploadFile: Boolean = false
)
