/*
 * Base for feedback pages that take part in submission through Submittable.
 */
package com.pay.feature.feedback.fragment.page

import com.shared.base.feedback.api.submit.Submittable

import com.pay.feature.feedback.fragment.FeedbackBaseFragment

abstract class UploadFragment : FeedbackBaseFragment(), Submittable {

}
