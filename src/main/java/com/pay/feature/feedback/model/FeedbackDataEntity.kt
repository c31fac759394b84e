/*
 * A plain mutable holder whose one field stays null until something sets it.
 */
package com.pay.feature.feedback.model

/**
 * The data of the add-feedback answer: the id the server gave the feedback.
 */
class FeedbackDataEntity {

    var feedback_id: String? = null

}
