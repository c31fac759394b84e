/*
 * Shows a help screen with two views in one container: a list of FAQ titles and the detail of one
 * chosen entry. The entries come from a JSON list stored in preferences, or from a bundled asset
 * when the stored string is empty. curType records which view is showing, and the back callback is
 * enabled only in the detail view, so back returns to the list first. In the detail view the user
 * can pick a yes or no face, kept in curFace, and the matching stat is reported when leaving the
 * detail or destroying the view. Link spans in the answer text and the email line, the submit
 * button and each page shown all report FeedbackStats events tagged with from.
 */
package com.pay.feature.feedback.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback

import app.base.util.GsonUtils
import app.core.ServiceLocator
import app.core.activation.ActivationReader
import app.prefs.PrefsHub

import app.feedback.api.FeedbackHost
import app.feedback.util.FeedbackStats
import app.feedback.util.ViewStyler

import lib.theme.content.res.ResourceUtils

import com.pay.feature.feedback.R
import com.pay.feature.feedback.model.FAQModel
import com.pay.feature.feedback.network.FeedbackNetworkManager

import java.io.BufferedReader
import java.io.InputStreamReader

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import skin.support.widget.SkinCompatImageView

class FAQFragment : FeedbackBaseFragment() {

    /**
     * Tags every stat event as its "from" value; replaced by the FROM argument in onViewCreated
     * when one is given.
     */
    private var from = "slidebar"
    /**
     * The entry shown in the detail view. It is kept after returning to the list, so uploadFace
     * can still report its id.
     */
    private var curFAQModel : FAQModel? = null
    private var curType = TYPE_LIST
    var faqData: MutableList<FAQModel> = arrayListOf()
    /**
     * One of the FACE_ constants; FACE_EMPTY means no choice is made.
     */
    private var curFace = FACE_EMPTY
    /**
     * Set in onViewCreated from ServiceLocator, so it must not be used before the view is created.
     */
    lateinit var feedbackSupport: FeedbackHost

    companion object {
        const val FACE_EMPTY = 0
        const val FACE_NO = 1
        const val FACE_YES = 2

        const val TYPE_LIST = 0
        const val TYPE_DETAIL = 1

        const val FROM = "from"
        const val ASSETS_FILE_NAME = "feedback_faq"
    }

    /**
     * Starts disabled. While disabled, the activity handles back itself; showDetail enables it and
     * showListData disables it.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }

    /**
     * Joins the lines of the asset with no separators; for example, lines "[{" and "}]" give
     * "[{}]". Any exception, such as a missing asset, is printed and gives null.
     */
    private fun getFromAssets(context: Context, fileName: String): String? {
        return try {
            val inputReader =
                InputStreamReader(context.resources.assets.open(fileName))
            // Closed with the stream under it, whether the read succeeds or fails.
            BufferedReader(inputReader).use { bufReader ->
                var line: String?
                var result = ""
                while (bufReader.readLine().also { line = it } != null) {
                    result += line
                }
                result
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered here and unregistered in onDestroyView, so closeFeedback only receives events
        // while the view exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.feedback_fragment_faq, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Reports a face still chosen when the view goes away without returning to the list first.
        uploadFace()
    }

    override fun onPause() {
        super.onPause()
        // Disabled while paused so back presses are not caught here when the screen is not in
        // front; onResume turns it back on only for the detail view.
        onBackPressedCallback.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        if (curType == TYPE_DETAIL) {
            onBackPressedCallback.isEnabled = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to the default "slidebar" when there are no arguments or no FROM key.
        from = arguments?.getString(FROM) ?: from
        feedbackSupport =
            ServiceLocator.get(FeedbackHost::class.java)
        // Adds the status bar height to the toolbar's top margin on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val toolbar = requireView().findViewById<LinearLayout>(R.id.toolbar)
            val layoutParams = toolbar.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = getStatusBarHeight(requireContext())
        }
        var savedFaq: String? = PrefsHub.of("app_ui", "feedback").getString("faq_list")
        // Only an empty stored string loads the asset. Whatever is used is parsed as a list of
        // FAQModel into faqData, which is cleared first.
        if (savedFaq?.isEmpty() == true) savedFaq = getFromAssets(requireContext(), ASSETS_FILE_NAME)
        faqData.clear()
        if (!savedFaq.isNullOrEmpty()) {
            faqData.addAll(GsonUtils.parseJsonList(savedFaq, FAQModel::class.java))
        }
        ViewStyler.style(requireView().findViewById<LinearLayout>(R.id.llSubmit), view.context)
        requireView().findViewById<LinearLayout>(R.id.llSubmit).setOnClickListener {
            // In the list view the stat page is "help_feedback"; in the detail view it is the id
            // of the entry shown.
            if (curType == TYPE_LIST) {
                FeedbackStats.reportEvent(
                    "help_feedback",
                    "page", "help_feedback",
                    "from", from,
                    "act", "feedback"
                )
            } else if (curFAQModel != null) {
                FeedbackStats.reportEvent(
                    "help_feedback",
                    "page", curFAQModel!!.id,
                    "from", from,
                    "act", "feedback"
                )
            }
            // True only in the detail view for an entry whose isUploadFile is set.
            var isUploadFile =
                curType != TYPE_LIST && curFAQModel != null && curFAQModel!!.isUploadFile
            feedbackSupport.openFeedback(
                requireActivity(),
                from,
                null,
                isUploadFile
            )
        }
        showListData()
        requireView().findViewById<FrameLayout>(R.id.flBack).setOnClickListener {
            onBackPressed()
        }
        // Tied to this fragment's lifecycle, so the dispatcher drops the callback when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    private fun onBackPressed() {
        // showListData runs before uploadFace but does not clear curFAQModel, so the report still
        // carries the id of the detail just left. curFace is reset afterwards so the next entry
        // starts with no choice.
        if (curType == TYPE_DETAIL) {
            showListData()
            uploadFace()
            curFace = FACE_EMPTY
        } else {
            activity?.onBackPressed()
        }
    }

    /**
     * start and end are offsets into the plain text being built, not into the source markup.
     */
    data class TextSpanModel(
        var start: Int = 0,
        var end: Int = 0,
        var url: String = "",
        var title: String = ""
    )

    // Turns <a ...'url'...>title</a> fragments into underlined, clickable link spans
    private fun parseFaq(model: FAQModel, faqSb: StringBuilder): SpannableString {
        /**
         * Worked example: "See <a href='u'>here</a> now" becomes "See here now" with one span from
         * 4 to 8 and url "u". The text before "<a" is appended, then the link title, then the rest
         * after the last "</a>".
         */
        var content = model.content ?: ""
        val urlReg = "</a>"
        var faqStr = content
        val spanList = arrayListOf<TextSpanModel>()
        var index = 0
        while (faqStr.indexOf(urlReg).also { index = it } >= 0) {
            var htmlContent = faqStr.substring(0, index)
            faqStr = faqStr.substring(index + urlReg.length)
            var index = htmlContent.indexOf("<a")
            if (index >= 0) {
                var span = TextSpanModel()
                val str = htmlContent.substring(0, index)
                faqSb.append(str)
                span.start = faqSb.length
                htmlContent = htmlContent.substring(index)
                val tagEndIndex = htmlContent.indexOf(">")
                if (tagEndIndex >= 0) {
                    val content = htmlContent.substring(tagEndIndex + 1)
                    faqSb.append(content)
                    span.title = content
                    span.end = faqSb.length
                    htmlContent = htmlContent.substring(0, tagEndIndex)
                    // The url is the text between the first and last single quotes inside the
                    // opening tag. If the tag has no quote, the title stays in the text but gets
                    // no span.
                    val urlIndex = htmlContent.indexOf("'")
                    val lastUrlIndex = htmlContent.lastIndexOf("'")
                    if (urlIndex >= 0 && lastUrlIndex >= 0) {
                        span.url = htmlContent.substring(
                            urlIndex + "'".length,
                            lastUrlIndex
                        )
                        spanList.add(span)
                    }
                }
            }
        }
        faqSb.append(faqStr)
        /**
         * Spans are applied only after all text is appended, because the SpannableString is built
         * from the finished builder.
         */
        var html: SpannableString = SpannableString(faqSb)
        for (span in spanList) {
            setTextStyle(html, span.start, span.end, span.url, span.title, model.id)
        }
        return html
    }

    private fun setTextStyle(
        html: SpannableString,
        start: Int,
        end: Int,
        url: String,
        title: String,
        id: String?
    ) {
        // All three spans cover the same range, so the link text is underlined, coloured and
        // clickable. The clickable span needs the LinkMovementMethod set in showDetail to receive
        // taps.
        html.setSpan(
            UnderlineSpan(),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        html.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.feedback_colorPrimary)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        html.setSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                // The url and title are passed to the host's logEvent; this click handler does not
                // open the url itself.
                feedbackSupport.logEvent(url, title)
                FeedbackStats.reportEvent(
                    "help_feedback",
                    "page", id,
                    "from", from,
                    "act", "smartmuxer"
                )
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun showDetail(model: FAQModel) {
        curType = TYPE_DETAIL
        requireView().findViewById<LinearLayout>(R.id.llHotTitle).visibility = View.GONE
        curFAQModel = model
        // Replaces the list rows with a single answer view in the same container.
        requireView().findViewById<LinearLayout>(R.id.llQuestions).removeAllViews()
        val item = layoutInflater.inflate(
            R.layout.layout_fqa_answer,
            requireView().findViewById(R.id.llQuestions),
            false
        )
        val tvTitle = item.findViewById<TextView>(R.id.tvTitle)
        val tvContent = item.findViewById<TextView>(R.id.tvContent)
        val tvEmail = item.findViewById<TextView>(R.id.tvEmail)
        val ivNo = item.findViewById<SkinCompatImageView>(R.id.ivNo)
        val ivYes = item.findViewById<SkinCompatImageView>(R.id.ivYes)
        // Tapping the chosen face again clears the choice. Choosing one face always resets the
        // other to its normal image, so at most one face is highlighted.
        ivNo.setOnClickListener {
            ivYes.applySkin()
            ivNo.applySkin()
            if (curFace == FACE_NO) {
                ivNo.setImageResource(R.drawable.feedback_face_no_normal)
                curFace = FACE_EMPTY
            } else {
                ivNo.setImageResource(R.drawable.feedback_face_no_hover)
                // The skin has just been reapplied, so any color filter is removed to show the
                // hover image as drawn.
                ivNo.clearColorFilter()
                curFace = FACE_NO
            }
            ivYes.setImageResource(R.drawable.feedback_face_yes_normal)
        }
        ivYes.setOnClickListener {
            ivYes.applySkin()
            ivNo.applySkin()
            if (curFace == FACE_YES) {
                ivYes.setImageResource(R.drawable.feedback_face_yes_normal)
                curFace = FACE_EMPTY
            } else {
                ivYes.setImageResource(R.drawable.feedback_face_yes_hover)
                ivYes.clearColorFilter()
                curFace = FACE_YES
            }
            ivNo.setImageResource(R.drawable.feedback_face_no_normal)
        }
        tvTitle.text = model.title
        val contentText = parseFaq(model, StringBuilder())
        tvContent.text = contentText
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        val prefix = resources.getString(R.string.feedback_email)
        // Uses the stored email when there is one, otherwise the host's user id.
        val email: String = PrefsHub.of("app_ui", "feedback").getString("email", feedbackSupport.getUserId())
        val text = SpannableString(prefix + email)
        // Only the address part is styled and clickable. For example, a prefix of 7 characters and
        // an address of 5 give a span from 7 to 12.
        val start = prefix.length
        val end = prefix.length + email.length
        text.setSpan(ForegroundColorSpan(ResourceUtils.getColor(context, R.color.feedback_colorPrimary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                FeedbackStats.reportEvent(
                    "help_feedback",
                    "page", model.id,
                    "from", from,
                    "act", "gmail"
                )
                sendEmail(email)
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvEmail.movementMethod = LinkMovementMethod.getInstance()
        tvEmail.text = text
        requireView().findViewById<LinearLayout>(R.id.llQuestions).addView(item)
        // From now on a back press returns to the list instead of leaving the screen.
        onBackPressedCallback.isEnabled = true
    }

    /**
     * Reports nothing when no face is chosen. It does not reset curFace; the callers do that.
     */
    private fun uploadFace() {
        if (curFace == FACE_YES) {
            FeedbackStats.reportEvent(
                "help_feedback",
                "page",
                curFAQModel?.id ?: "",
                "from", from,
                "act", "solved"
            )
        } else if (curFace == FACE_NO) {
            FeedbackStats.reportEvent(
                "help_feedback",
                "page",
                curFAQModel?.id ?: "",
                "from", from,
                "act", "unsolved"
            )
        }
    }

    private fun showListData() {
        // Reported on every showing of the list, including each return from a detail view.
        FeedbackStats.reportEvent(
            "help_feedback",
            "page", "help_feedback",
            "from", from
        )
        curType = TYPE_LIST
        requireView().findViewById<LinearLayout>(R.id.llHotTitle).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llQuestions).removeAllViews()
        for (model in faqData) {
            val item = layoutInflater.inflate(
                R.layout.feedback_item_faq,
                requireView().findViewById(R.id.llQuestions),
                false
            )
            val tvTitle = item.findViewById<TextView>(R.id.tvTitle)
            tvTitle.text = model.title
            requireView().findViewById<LinearLayout>(R.id.llQuestions).addView(item)
            // Each row captures its own model, so a tap opens that entry's detail.
            item.setOnClickListener {
                showDetail(model)
            }
        }
        onBackPressedCallback.isEnabled = false
    }

    private fun sendEmail(email: String) {
        val activation = ServiceLocator.get(ActivationReader::class.java)
        // Sends a feedback record with the device ids before the mail app opens, whether or not an
        // email app is found.
        FeedbackNetworkManager.commitFeedback("commit for email did = ${activation.did} sid = ${activation.sid}", "", arrayListOf())
        var content = feedbackSupport.getChannel()
        // An empty channel value is replaced by a default body of blank lines followed by the
        // sid/did device info.
        if (content.isEmpty()) content = "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n----------------------------------------------------\n your device info will help us solve problems or improve experience.\n\n>device info:${activation.sid}/${activation.did}"
        // ACTION_SENDTO with a "mailto:" data uri limits the choice of apps to email clients.
        val mIntent = Intent(Intent.ACTION_SENDTO)
        mIntent.data = Uri.parse("mailto:")
        mIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        mIntent.putExtra(Intent.EXTRA_SUBJECT, feedbackSupport.getAppName())
        mIntent.putExtra(Intent.EXTRA_TEXT, content)
        if (activity != null) {
            // Starts the intent only when some app can handle it, so startActivity does not fail
            // when no email client is installed.
            if (mIntent.resolveActivity(activity!!.packageManager) != null) {
                startActivity(mIntent)
            }
        }
    }

    /**
     * Receives every String posted on the default bus, but only "feedback_close" leads to a back
     * press on the activity.
     */
    @Subscribe
    fun closeFeedback(event: String) {
        if (event == "feedback_close") {
            activity?.onBackPressed()
        }
    }
}
