package com.pay.feature.feedback.widget

import android.content.Context
import android.util.AttributeSet
import skin.support.widget.SkinCompatImageView

/**
 * ImageView提供了更新皮肤的功能
 */
class FeedbackImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SkinCompatImageView(context, attrs, defStyleAttr) {
}
