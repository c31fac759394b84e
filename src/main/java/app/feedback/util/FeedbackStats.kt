/*
 * Names the events and parameters used by feedback analytics and sends events through
 * StatisticsProxy reporters. Each report method gets a fresh reporter for its event code, fills in
 * its parameters and sends it at once.
 */
package app.feedback.util

import app.core.api.AnalyticsEvent
import app.core.StatisticsProxy

/**
 * 反馈统计
 */
object FeedbackStats {
    // 事件key
    val textKey:String = "feedback_text"
    val geturlKey:String = "feedback_geturl"
    val fileKey:String = "feedback_file"

    // 状态key/value
    val stateKey :String = "state"
    val stateCode1 : String = "1"
    val stateCode2 : String = "2"
    val stateCode3 : String = "3"

    // 类型key
    val typeKey : String = "type"
    val imageKey : String = "image" // 图片
    val logKey : String = "log" // 日志

    /**
     * 获取统计
     */
    fun getReporter(eventCode: String): AnalyticsEvent = StatisticsProxy.getReporter(eventCode)

    /**
     * act动作计数统计
     */
    fun reportDial(from: String, act: String) {
        // Sends one "feedback_dial" event carrying both the source and the action.
        val reporter = getReporter("feedback_dial")
        reporter.put("from", from)
        reporter.put("act", act)
        reporter.send()
    }

    /**
     * 反馈动作计数统计
     */
    fun reportPair(key:String, paramKey: String,paramValue:String) {
        val reporter = getReporter(key)
        reporter.put(paramKey, paramValue)
        reporter.send()
    }

    /**
     * 根据输入参数统计, kvs为成对的键和值
     */
    fun reportEvent(key: String, vararg kvs: String?) {
        // Pairs arguments as key then value. For example ("a","1","b") gives {a=1}, dropping the
        // odd trailing key. A repeated key keeps its last value, and null keys or values are
        // passed through.
        val len = kvs.size
        val pairs = HashMap<String?, String?>()
        var i = 0
        while (i < len) {
            if (i + 1 < len) {
                pairs[kvs[i]] = kvs[i + 1]
            }
            i = i + 2
        }
        val reporter = getReporter(key)
        reporter.putAll(pairs)
        reporter.send()
    }
}
