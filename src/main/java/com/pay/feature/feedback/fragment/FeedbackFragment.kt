/*
 * Hosts a paged feedback screen whose pages are UploadFragment instances: an image page for app
 * errors always, plus an image page for suggestions and a video page for playback failures when
 * the host reports a logged-in user. onCreateView reads the launch arguments, and onViewCreated
 * builds the page list, wires a FragmentPagerAdapter over it, attaches listeners through initEvent
 * and then picks the starting page. The fragments list is shared state: the adapter, the submit
 * button and updateSubmitStatus all index it by the pager's current item. Back, or dismissing the
 * thanks dialog, closes the screen and posts FEEDBACK_CLOSE on the default EventBus.
 */
package com.pay.feature.feedback.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.viewpager.widget.ViewPager

import app.feedback.api.FeedbackHost
import app.feedback.ui.FeedbackThanksDialog
import app.ui.loadmore.dialog.LoadingDialog
import app.feedback.util.ViewStyler
import app.feedback.util.FeedbackStats

import app.common.env.CommonEnv
import lib.base.net.NetworkUtils

import com.pay.feature.feedback.R
import com.pay.feature.feedback.fragment.page.ImageInputFragment
import com.pay.feature.feedback.fragment.page.UploadFragment
import com.pay.feature.feedback.fragment.page.VideoInputFragment

import app.core.ServiceLocator

import org.greenrobot.eventbus.EventBus

import lib.theme.content.res.ResourceUtils

class FeedbackFragment : FeedbackBaseFragment() {
    private var contentView: View? = null
    private var mPageAdapter: FragmentPagerAdapter? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Stays empty when the arguments lack FILE_PATH or hold null for it; a non-empty value goes to
     * the video page and makes the screen open past page 0.
     */
    private var filePath = ""
    private var isSlideFile = false
    private var fragments: MutableList<UploadFragment> = ArrayList()
    /**
     * Kept as the default when no FROM argument is given; it is the source label passed to every
     * FeedbackStats.reportDial call here.
     */
    private var from = "slidebar"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.feedback_fragment_edit, container, false)
        from = arguments?.getString(FROM) ?: from
        filePath = arguments?.getString(FILE_PATH) ?: ""
        // Bundle.getBoolean returns false for a missing key, so the field's own default survives
        // only when arguments is null.
        isSlideFile = arguments?.getBoolean(IS_SLIDE_FILE) ?: isSlideFile
        // Reports an impression on each view creation; onDestroyView pairs it with a back report.
        FeedbackStats.reportDial(from, "imp")
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        FeedbackStats.reportDial(from, "back")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pushes the toolbar down by the status bar height so it is not drawn under the status
            // bar.
            val layoutParams = (requireView().findViewById<FrameLayout>(R.id.toolbar).layoutParams as ViewGroup.MarginLayoutParams)
            layoutParams.topMargin = getStatusBarHeight(requireContext())
        }
        val hostProxy = ServiceLocator.get(FeedbackHost::class.java)
        /** 添加布局 */
        // Built once: a view recreated on this instance keeps the pages the pager already holds,
        // and a recreated screen takes back the pages restored under the pager's tags.
        val addPages = fragments.isEmpty()
        // FragmentPagerAdapter tags each page it adds with the pager id and item id, which is the
        // position by default, and calls getItem only when no fragment holds that tag; reusing the
        // found instance keeps the list and the pager's fragments the same objects.
        val restored = { position: Int -> childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager}:$position") }
        if (addPages) fragments.add((restored(0) as? ImageInputFragment ?: ImageInputFragment()).apply {
            titleText = (this@FeedbackFragment.resources.getString(R.string.feedback_playback_image_title_app))
            hintText = (this@FeedbackFragment.resources.getString(R.string.feedback_playback_image_hint_app))
        })
        if (hostProxy.isLoggedIn()) {
            if (addPages) fragments.add((restored(1) as? ImageInputFragment ?: ImageInputFragment()).apply {
                titleText = (this@FeedbackFragment.resources.getString(R.string.feedback_playback_image_title_suggestion))
                hintText = (this@FeedbackFragment.resources.getString(R.string.feedback_playback_image_hint_suggestion))
            })
            if (addPages) fragments.add((restored(2) as? VideoInputFragment ?: VideoInputFragment()).apply {
                filePreparedPath = filePath
            })
            // The tab bar shows only when three pages exist, so tabs 1 and 2 cannot be tapped when
            // the list holds one page.
            requireView().findViewById<LinearLayout>(R.id.llFeedbackBar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llFeedbackBar).visibility = View.GONE
        }

        // Only the visible page reaches the resumed state; getItem and getCount read the fragments
        // field on each call.
        mPageAdapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }

        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = mPageAdapter
        loadingDialog = LoadingDialog(context)
        ViewStyler.style(requireView().findViewById<Button>(R.id.btnSubmit), view.context)

        initEvent()
        // setOnClickListener in initEvent makes the submit button clickable, so this must run
        // after it for the current page's isCanSubmit result to take effect.
        updateSubmitStatus()
        // The page listener is attached in initEvent before this, so moving to a non-zero page
        // fires onPageSelected and reports the page there; only page 0, also where a clamped
        // index lands with one page, needs the direct report.
        var pageIndex = 0
        if (filePath.isNotEmpty() || isSlideFile) {
            // Logged in, count is 3 and ViewPager clamps it to 2, the video page; logged out,
            // count is 1 and it clamps to 0.
            pageIndex = mPageAdapter?.count ?: 0
        }
        requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = pageIndex
        if (requireView().findViewById<ViewPager>(R.id.viewpager).currentItem == 0) {
            reporterPV(requireView().findViewById<ViewPager>(R.id.viewpager).currentItem)
        }
    }

    /**
     * Picks the external cache directory when external storage is mounted or built in, otherwise
     * the app's internal cache directory.
     */
    fun getDiskCachePath(context: Context): String {
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                || !Environment.isExternalStorageRemovable()
        ) {
            context.externalCacheDir!!.path
        } else {
            context.cacheDir.path
        }
    }


    /**
     * Both loading methods do nothing while detached or finishing, and before onViewCreated has
     * created the dialog.
     */
    fun showLoading() {
        if (activity != null && !requireActivity().isFinishing) {
            loadingDialog?.show()
        }
    }

    fun hideLoading() {
        if (activity != null && !requireActivity().isFinishing) {
            loadingDialog?.dismiss()
        }
    }

    // region event
    private fun initEvent() {
        requireView().findViewById<FrameLayout>(R.id.flBack).setOnClickListener {
            val currentFocus = activity?.currentFocus
            // Hides the keyboard through the focused view's window token, or the decor view's when
            // nothing has focus, before leaving.
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            } else {
                imm.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
            }
            activity?.onBackPressed()
            // Posts a plain String event, so subscribers for String receive the close signal.
            EventBus.getDefault().post(FEEDBACK_CLOSE)
        }
        requireView().findViewById<TextView>(R.id.tvAppError).setOnClickListener {
            // When the page changes, onPageSelected also runs and repeats the indicator move,
            // besides updating the submit state and reporting the page.
            updateLinePosition(0)
            requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 0
        }
        requireView().findViewById<TextView>(R.id.tvSuggestion).setOnClickListener {
            updateLinePosition(1)
            requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        }
        requireView().findViewById<TextView>(R.id.tvPlaybackFail).setOnClickListener {
            updateLinePosition(2)
            requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        }

        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the tab indicator, submit button state and impression report in step with
            // every page change, whether by swipe, tab tap or code.
            override fun onPageSelected(position: Int) {
                updateLinePosition(position)
                updateSubmitStatus()
                reporterPV(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        requireView().findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // When offline, only a toast is shown: no submit, no dialog and no submit report.
            if (NetworkUtils.isNetworkAvailable(CommonEnv.getContext()).not()) {
                Toast.makeText(context, getString(R.string.feedback_network_error), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The page at the pager's current item submits its own content; the thanks dialog
            // follows without checking any result.
            fragments[requireView().findViewById<ViewPager>(R.id.viewpager).currentItem].onSubmit()

            FeedbackThanksDialog(requireActivity()).also {
                // Dismissing the dialog closes the screen the same way as the back button, without
                // the keyboard step.
                it.setOnDismissListener {
                    activity?.onBackPressed()
                    EventBus.getDefault().post(FEEDBACK_CLOSE)
                }
            }.show()
            FeedbackStats.reportDial(from, "submit")
        }

    }
    // endregion

    // region util
    private fun reporterPV(position: Int) {
        // Positions follow the tab order; any other value reports nothing.
        when (position) {
            0 -> FeedbackStats.reportDial(from, "imp_app_error")
            1 -> FeedbackStats.reportDial(from, "imp_suggestion")
            2 -> FeedbackStats.reportDial(from, "imp_playback_error")
        }
    }

    private fun updateLinePosition(position: Int) {
        val displayMetrics = resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val width = (screenWidth / 3)
        // Centers an indicator of the qb_px_100 width within one third of the screen: on a 1080 px
        // screen each third is 360, so position 2 with indicator width d lands at 720 + (360 - d)
        // / 2.
        val translationX = width * position + (width - resources.getDimensionPixelOffset(R.dimen.qb_px_100)) / 2F
        requireView().findViewById<View>(R.id.line).animate().translationX(translationX).setDuration(250).setInterpolator(FastOutLinearInInterpolator()).start()
        // Resets every tab to the normal color and then highlights the one at position, which
        // expects each child of llTagParent to be a TextView in page order.
        for (x in 0 until requireView().findViewById<LinearLayout>(R.id.llTagParent).childCount) {
            (requireView().findViewById<LinearLayout>(R.id.llTagParent).getChildAt(x) as TextView).setTextColor(ResourceUtils.getColor(context, R.color.textColorPrimary))
        }
        (requireView().findViewById<LinearLayout>(R.id.llTagParent).getChildAt(position) as TextView).setTextColor(ResourceUtils.getColor(context, R.color.feedback_colorPrimary))
    }

    /**
     * Submit looks half transparent and ignores taps while the current page's isCanSubmit is
     * false.
     */
    fun updateSubmitStatus() {
        if (fragments[requireView().findViewById<ViewPager>(R.id.viewpager).currentItem].isCanSubmit()) {
            requireView().findViewById<Button>(R.id.btnSubmit).alpha = 1.0F
            requireView().findViewById<Button>(R.id.btnSubmit).isClickable = true
        } else {
            requireView().findViewById<Button>(R.id.btnSubmit).alpha = 0.5F
            requireView().findViewById<Button>(R.id.btnSubmit).isClickable = false
        }
    }

    // endregion

    companion object {
        const val FILE_PATH = "file_path"
        const val IS_SLIDE_FILE = "is_slide_file"
        const val FROM = "from"
        const val FEEDBACK_CLOSE = "feedback_close"
        const val FEEDBACK_SELECT_IMAGE = 1
        /**
         * A null filePath is stored as null and read back as an empty path; a null isSlideFile
         * leaves the key out, which reads back as false.
         */
        fun createArguments(from: String, filePath: String?, isSlideFile: Boolean?): Bundle {
            return Bundle().apply {
                putString(FROM, from)
                putString(FILE_PATH, filePath)
                isSlideFile?.let {
                    putBoolean(IS_SLIDE_FILE, it)
                }
            }
        }
    }

    fun getFragments(): MutableList<UploadFragment> {
        return fragments
    }

    /**
     * A non-empty list set before onViewCreated is used as the pages unchanged, with no titles or
     * path applied; the adapter reads whichever list is set on its next call.
     */
    fun setFragments(fragments: MutableList<UploadFragment>) {
        this.fragments = fragments
    }
}
