package app.feedback.api

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import com.pay.feature.feedback.activity.FeedbackActivity
import com.pay.feature.feedback.fragment.FeedbackFragment
import com.pay.feature.feedback.network.FeedbackNetworkManager

/**
 * 由Feedback宿主提供的一些接口.
 */
public interface FeedbackHost {
    /**
     * 填入英文名
     */
    public fun getAppName(): String

    /**
     * 当前版本的渠道号.
     */
    public fun getChannel(): String

    /**
     * 进行反馈所使用的图标. 用默认值则返回null.
     */
    public fun getIcon(): Drawable? = null

    /**
     * FeedbackNetworkManager的Builder.
     */
    public fun getNetworkBuilder(): FeedbackNetworkManager.Builder

    /**
     * UID, 用于在反馈信息中带上.
     */
    public fun getUserId(): String

    /**
     * 当前是否已登陆.
     */
    public fun isLoggedIn(): Boolean

    /**
     * 跳转到反馈界面.
     * @param activity 用于startActivity
     * @param tag 标记, 比如"help", 用于标示反馈来源
     * @param question :String 用于自动添加到反馈内容中
     * @param companyLogo 用于反馈窗口内的合作LOGO显示
     */
    public fun openFeedback(activity: Activity, tag: String, question: String?, companyLogo: Boolean?) {
        // Default implementation; a host may override it to open feedback another way.
        val intent = Intent(activity, FeedbackActivity::class.java)
        // Tag, question and logo flag go in as extras built by FeedbackFragment.createArguments,
        // so the fragment's own argument format is used.
        intent.putExtras(FeedbackFragment.createArguments(tag, question, companyLogo))
        activity.startActivity(intent)
    }

    /**
     * 点赞或其它事件统计
     * @param key 说明(保持简短易识别)
     * @param value 事件值
     */
    public fun logEvent(key: String, value: String)
}
