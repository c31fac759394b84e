/*
 * Drives FAQActivity under Robolectric with different JSON configs. It checks which questions are
 * listed, how an answer renders and links, how the email line and the yes/no faces respond, and
 * how back, submit and the close event move between screens. open() clears ConfigManager, applies
 * the config, then swaps in a FeedbackHost that records logEvent calls into logged before the
 * activity starts. Tests that need both the config and the recording must call open() rather than
 * building the activity themselves.
 */
package com.pay.feature.feedback

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.config.ConfigManager
import app.core.ServiceLocator
import app.feedback.api.FeedbackHost
import com.pay.feature.feedback.activity.FAQActivity
import com.pay.feature.feedback.activity.FeedbackActivity
import com.pay.feature.feedback.fragment.FAQFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaqScreenTest : FeedbackTestBase() {
    /**
     * Each entry is key=value from one logEvent call, in call order.
     */
    private val logged = mutableListOf<String>()

    private fun open(config: String): FAQActivity {
        ConfigManager.clearCache()
        ConfigManager.applyConfig(config)
        val registered = ServiceLocator.get(FeedbackHost::class.java)
        // Delegation keeps every other behaviour of the registered host; only logEvent is
        // redirected.
        useHost(object : FeedbackHost by registered {
            override fun logEvent(key: String, value: String) { logged.add("$key=$value") }
        })
        return Robolectric.buildActivity(FAQActivity::class.java).setup().get()
    }

    /**
     * Fires the span-th ClickableSpan in the text, as a tap on that link would; it throws if the
     * text is not Spanned or has fewer spans.
     */
    private fun TextView.click(span: Int = 0) =
        (text as Spanned).getSpans(0, text.length, ClickableSpan::class.java)[span].onClick(this)

    /**
     * Resource id the ImageView's current drawable was loaded from, used to tell normal faces from
     * hover faces.
     */
    private fun ImageView.res() = shadowOf(drawable).createdFromResId

    @Test
    fun assetQuestionsAnswerWithLinksEmailAndFaces() {
        // The config sets only the email, so no faq_list is given and the list ends up holding
        // three questions.
        val activity = open("""{"app_ui":{"feedback":{"email":"help@x.example"}}}""")
        val list = activity.findViewById<LinearLayout>(R.id.llQuestions)
        assertEquals(3, list.childCount)
        list.getChildAt(0).performClick()
        // Opening an answer hides the hot-questions title; back restores it further down.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llHotTitle).visibility)

        val content = activity.findViewById<TextView>(R.id.tvContent)
        val text = content.text as Spanned
        val link = text.getSpans(0, text.length, UnderlineSpan::class.java).single()
        assertEquals("Google Play help", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        // The answer's HTML anchor has been turned into a span, so no raw tag text remains.
        assertTrue(!text.contains("<a"))
        content.click()
        // Tapping the link logs its target as the key and its visible text as the value.
        assertEquals(listOf("https://support.google.com/googleplay/answer/4646404=Google Play help"), logged)

        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        // Registering a resolver for a mailto SENDTO intent gives the email tap an app to start.
        shadowOf(activity.packageManager).addResolveInfoForIntent(mail, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "mail"; name = "Mail" }
        })
        val email = activity.findViewById<TextView>(R.id.tvEmail)
        assertEquals("Email: help@x.example", email.text.toString())
        email.click()
        assertEquals("mailto:", shadowOf(activity).nextStartedActivity.data.toString())
        // The email tap also posts a feedback record to the server; waitFor drains the looper
        // until it arrives.
        waitFor { server.feedbacks.isNotEmpty() }
        assertEquals("commit for email did =  sid = ", server.feedbacks[0]["msg"])

        val no = activity.findViewById<ImageView>(R.id.ivNo)
        val yes = activity.findViewById<ImageView>(R.id.ivYes)
        // The faces act as a pair: tapping one puts it in hover, picking the other resets the
        // first to normal, and tapping a selected face again returns it to normal.
        no.performClick()
        assertEquals(R.drawable.feedback_face_no_hover, no.res())
        yes.performClick()
        assertEquals(listOf(R.drawable.feedback_face_no_normal, R.drawable.feedback_face_yes_hover), listOf(no.res(), yes.res()))
        yes.performClick()
        assertEquals(R.drawable.feedback_face_yes_normal, yes.res())

        // Back from an answer returns to the list with all three questions and the title, rather
        // than closing the screen.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(3, list.childCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llHotTitle).visibility)
        activity.findViewById<View>(R.id.llSubmit).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // With the list showing and nothing else stacked, back finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recreatedScreenHoldsOneFaqFragment() {
        ConfigManager.clearCache()
        ConfigManager.applyConfig("{}")
        // recreate() must not stack a second FAQFragment on top of the restored one.
        val recreated = Robolectric.buildActivity(FAQActivity::class.java).setup().recreate().get()
        assertEquals(1, recreated.supportFragmentManager.fragments.filterIsInstance<FAQFragment>().size)
    }

    @Test
    fun storedQuestionsAndHostUserIdAndFeedbackClose() {
        // The list is a JSON string nested inside the JSON config, hence the escaped quotes.
        val faq = """[{\"id\":\"s1\",\"title\":\"Stored question\",\"content\":\"Plain answer\"}]"""
        val activity = open("""{"app_ui":{"feedback":{"faq_list":"$faq"}}}""")
        val list = activity.findViewById<LinearLayout>(R.id.llQuestions)
        assertEquals(1, list.childCount)
        list.getChildAt(0).performClick()
        assertEquals("Plain answer", activity.findViewById<TextView>(R.id.tvContent).text.toString())
        // With no email in this config, the line still shows an address.
        assertEquals("Email: support@feedback.example", activity.findViewById<TextView>(R.id.tvEmail).text.toString())
        // The first feedback_close event leaves the screen open; only the second one finishes it.
        EventBus.getDefault().post("feedback_close")
        assertTrue(!activity.isFinishing)
        EventBus.getDefault().post("feedback_close")
        assertTrue(activity.isFinishing)
    }
}
