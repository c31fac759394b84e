/*
 * Holds a nullable, mutable file name and url_put value.
 */
package com.pay.feature.feedback.model

class CheckUploadEntity {

    var filename: String? = null
    var url_put: String? = null

}
