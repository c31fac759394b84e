/*
 * Runs a purchase screen on top of a shared billing manager. onCreate registers this fragment for
 * setup, purchase and check callbacks and starts a connection tagged "home"; onDestroy removes the
 * callbacks and ends the connection. A successful setup starts a purchase check. The check and
 * purchase callbacks go through checkSkuList, which either loads and renders the product list or
 * switches to the paid layout, using the result of isConnected() as the paid state. A main-looper
 * Handler orders the loading dialog and retry views, and checkContext stops callbacks that arrive
 * after the activity has finished from touching the UI.
 */
package com.pay.vpremium.ui.home

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import app.billing.api.PurchaseApi
import app.billing.util.BillingManager
import app.billing.util.BillingManagerImpl
import app.billing.util.BillingSetupListener
import app.billing.util.ProductListListener
import app.billing.util.PurchaseCheckListener
import app.billing.util.PurchaseQueryListener
import app.billing.model.ProductDetails
import app.billing.model.ProductItem
import app.env.ApiProvider
import app.env.init.StatisticsInitializer
import app.billing.store.VPremiumStore
import pay.premium.ui.PremiumProductView
import com.pay.common.ui.toast.ToastUtil
import app.ui.loadmore.dialog.LoadingDialogFactory
import app.core.log.Logger
import com.utils.ext.view.hide
import com.utils.ext.view.show

import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.pay.feature.feedback.activity.FeedbackActivity
import com.pay.vpremium.R
import com.pay.vpremium.ui.BaseFragment

class HomeFragment : BaseFragment(),
    PurchaseQueryListener, BillingSetupListener, PurchaseCheckListener {

    /**
     * Shared instance from getInstance(), assigned in onCreate; every other method reads it, so
     * none of them may run before onCreate.
     */
    lateinit var iPayManager: BillingManager

    var isGetSku: Boolean = false
    var isCheckPurchase: Boolean = false

    val TAG: String = "HomeFragment"

    /**
     * Created on the first showLoading and reused after that; it is only touched from runnables
     * posted to the main-looper handler.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Bound to the main looper, so posted show, hide and retry work runs on the UI thread in the
     * order it was posted.
     */
    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        iPayManager = BillingManagerImpl.getInstance()
        handler = Handler(Looper.getMainLooper())

        // Listeners are registered and the connection is started only while the fragment has an
        // activity. The "home" tag is the source that checkSkuList later matches to reach
        // dealCheckResult.
        activity?.let {
            iPayManager.setPurchaseQueryListener(this)
            iPayManager.setBillingSetupListener(this)
            iPayManager.setPurchaseCheckListener(this)

            iPayManager.startConnection(it, "home")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(2131427389, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The listeners are removed so the shared manager, which this fragment does not own, stops
        // calling into a destroyed fragment.
        iPayManager.removePurchaseQueryListener(this)
        iPayManager.removeBillingSetupListener(this)
        iPayManager.removePurchaseCheckListener(this)

        iPayManager.endConnection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.txt_contact_us)
            .setOnClickListener {
                feedback()
            }

        requireView().findViewById<TextView>(R.id.txt_privacy)
            .setOnClickListener {
                privacy()
            }

        requireView().findViewById<TextView>(R.id.txt_retry)
            .setOnClickListener {
                // Retry shows the loading dialog, reloads the product list and hides the retry
                // views at once; the list callback shows them again if the load fails or comes
                // back empty.
                postShowLoading()
                getSkuList()
                hideRetry()
            }

        // default
        initResultViewByMain(iPayManager.isConnected(), false)

        // When getState() already returns 1 as the view is built, the purchase check starts here,
        // in addition to the one onBillingSetupFinished starts after a successful setup.
        if (iPayManager.getState() == 1) {
            checkPurchase()
        }

        // Makes the error banner match the manager's state as soon as the view exists.
        initErrorView()
    }

    private fun feedback() {
        // Sends a feedback statistic whose state comes from isConnected(), then opens
        // FeedbackActivity whether or not the service was found.
        ApiProvider.getService("feedback")?.run {
            put("state", if (iPayManager.isConnected()) "buy" else "nobuy")
            send()
        }
        startActivity(android.content.Intent(context, FeedbackActivity::class.java))
    }

    private fun privacy() {
        // Opens the privacy page in an external viewer through ACTION_VIEW.
        val uri =
            android.net.Uri.parse("http://www.app-site.example/privacy.html")
        val intent =
            android.content.Intent(android.content.Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    /**
     * Does nothing for a null or empty list or when already paid. Otherwise it fills the flexbox
     * with one view per product and wires the continue button.
     */
    private fun initProductView(productDetailsList: List<ProductDetails>?) {
        if (productDetailsList.isNullOrEmpty()) {
            return
        }

        // No products are shown once paid
        if (iPayManager.isConnected()) {
            return
        }
        PremiumProductView.clearAll()

        // More than three products are start-aligned, fewer are centred: 4 products give
        // FLEX_START, 3 give CENTER.
        requireView().findViewById<FlexboxLayout>(R.id.flex_box_layout).justifyContent =
            if (productDetailsList.size > 3) {
                JustifyContent.FLEX_START
            } else {
                JustifyContent.CENTER
            }
        for (productDetails in productDetailsList) {
            requireView().findViewById<ViewGroup>(R.id.flex_box_layout)
                .addView(
                    activity?.let { PremiumProductView.createProductView(it, productDetails) }
                )
        }

        PremiumProductView.refreshSelectors()

        requireView().findViewById<TextView>(R.id.txt_continue)
            .setOnClickListener {
                continueClick()
            }
    }

    /**
     * Calls initProductView directly on the main thread, otherwise through runOnUiThread. If the
     * fragment has no activity, the update is dropped.
     */
    private fun initProductViewByMain(productDetailsList: List<ProductDetails>?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initProductView(productDetailsList)
        } else {
            activity?.runOnUiThread {
                initProductView(productDetailsList)
            }
        }
    }

    /**
     * Does nothing when no product is selected or it has no active details. Otherwise it sends the
     * "continue" statistic and a "start" pay report, then launches the billing flow with the
     * active details.
     */
    private fun continueClick(jumpAccount: Boolean = true) {
        PremiumProductView.currentProduct?.run {
            // Statistics
            ApiProvider.getService("continue")
                ?.put("item", getActiveDetails()?.type)
                ?.put("item_id", getActiveDetails()?.sku)
                ?.send()

            activity?.let {
                getActiveDetails()?.let { p ->
                    StatisticsInitializer.getReporter("pay")
                        .put("from", "goon")
                        .put("sub_item_id", p.sku)
                        .put("type", "start")
                        .send()
                    iPayManager.launchBillingFlow(it, p)
                }
            }
        }
    }

    private fun getSkuList() {
        // Start time for the elapsed-time statistic in both callbacks: a start at 1000 ms and a
        // callback at 1450 ms report "450".
        val startTime = System.currentTimeMillis()
        // Statistics
        isGetSku = true
        ApiProvider.getService("request_sku_details")
            ?.put("type", "all")
            ?.put("state", "start")
            ?.send()

        // Each call replaces the manager's product list listener with a new one that captures this
        // call's startTime.
        iPayManager.setProductListListener(object : ProductListListener {
            override fun onProductListLoaded(skus: List<SkuDetails>, items: List<ProductItem>) {
                // Statistics
                ApiProvider.getService("request_sku_details")
                    ?.put("time", (System.currentTimeMillis() - startTime).toString())
                    ?.put("type", "all")
                    ?.put("state", "success")
                    ?.send()

                // Statistics are sent even after the activity is gone; only the UI work below is
                // skipped.
                if (!checkContext()) return
                postHideLoading()
                // A non-empty list shows the unpaid layout with the continue button and renders
                // products built from skus and items. An empty list is treated like a failure,
                // with the no-result layout and the retry views.
                if (skus.isNotEmpty()) {
                    handler?.post { hideRetry() }
                    initResultViewByMain(iPayManager.isConnected(), true)
                    initProductViewByMain(ProductDetails.buildProductDetails(skus, items))
                } else {
                    initNoResultByMain()
                    handler?.post { showRetry() }
                }
            }

            // A failure reports "error", hides loading after the delay, shows the no-result layout
            // and posts the retry views.
            override fun onProductListFailed() {
                // Statistics
                ApiProvider.getService("request_sku_details")
                    ?.put("time", (System.currentTimeMillis() - startTime).toString())
                    ?.put("type", "all")
                    ?.put("state", "error")
                    ?.send()

                if (!checkContext()) return
                postHideLoading()
                initNoResultByMain()
                handler?.post { showRetry() }
            }
        })
    }

    /**
     * Response code 0 is the Play Billing OK code and starts the purchase check. Any other code,
     * or a null result, hides the continue button and shows one of two toasts. The error banner is
     * refreshed in every case.
     */
    override fun onBillingSetupFinished(from: String?, result: BillingResult?) {
        if (result?.responseCode == 0) {
            checkPurchase()
        } else if (result != null && result.responseCode != 0) {
            requireView().findViewById<TextView>(R.id.txt_continue).hide()
            ToastUtil.show(activity, getString(2131689674))
        } else if (result == null) {
            requireView().findViewById<TextView>(R.id.txt_continue).hide()
            ToastUtil.show(activity, getString(2131689673))
        }
        initErrorView()
    }

    override fun onBillingServiceDisconnected(from: String?) {
        // The disconnect toast appears only while the activity is alive.
        if (!checkContext()) return
        ToastUtil.show(activity, getString(2131689503))
    }

    /**
     * Sends a "fail" report with the selected product's sku, or an empty string if none is
     * selected, then lets checkSkuList decide whether to load products or only hide the loading
     * dialog.
     */
    override fun onFail(from: String?, errCode: Int) {
        Logger.log(TAG, "onFail from: $from, payState: ${iPayManager.isConnected()}, errCode: $errCode")
        if (!checkContext()) return

        val isPaid = iPayManager.isConnected()

        // Statistical data
        StatisticsInitializer.getReporter("pay")
            .put("from", from)
            .put("sub_item_id", PremiumProductView.currentProduct?.getSku() ?: "" )
            .put("type", "fail")
            .put("state", if (iPayManager.isConnected()) "buy" else "nobuy")
            .put("error_code", errCode.toString())
            .send()


        checkSkuList(from, isPaid)
    }

    override fun onFinish(
        from: String?,
        result: BillingResult?,
        purchases: List<Purchase>?
    ) {
        // The paid state is read once and used for the log, the report and the upload, so all
        // three agree.
        val isPaid = iPayManager.isConnected()
        Logger.log(
            TAG, "onFinish from: $from, " +
                    " success paid ${purchases?.size}, payState: $isPaid"
        )

        // Statistical data
        purchases?.let {
            // The report takes the order id and sku from the first purchase only, plus the size of
            // the list.
            StatisticsInitializer.getReporter("pay")
                .put("item_id", it[0].orderId)
                .put("count", it.size.toString())
                .put("sub_item_id", it[0].sku)
                .put("from", from)
                .put("type", "success")
                .put("state", if (isPaid) "buy" else "nobuy")
                .send()
        }

        // The pay detail upload runs before the context check, so it still happens after the
        // activity is gone.
        postPayDetail(isPaid, purchases)

        if (!checkContext()) return
        checkSkuList(from, isPaid)
    }

    override fun onProcess(from: String?, purchases: List<Purchase>?) {
        // Shows the loading dialog while a purchase is being processed.
        if (!checkContext()) return
        postShowLoading()
    }

    override fun onCheckFinish(
        from: String?,
        result: BillingResult?,
        purchases: List<Purchase>?
    ) {
        // Unlike onFinish, this uploads pay details only while the activity is alive.
        val isPaid = iPayManager.isConnected()

        Logger.log(
            TAG, "onCheckFinish ${purchases?.size}, " +
                    "payState: $isPaid"
        )

        if (!checkContext()) return
        postPayDetail(isPaid, purchases)
        checkSkuList(from, isPaid)
    }

    override fun onCheckProcess(from: String?, purchases: List<Purchase>?) {
        // Shows the loading dialog while existing purchases are being checked.
        if (!checkContext()) return
        postShowLoading()
    }

    override fun onCheckFail(from: String?, errCode: Int) {
        // A failed check still goes through checkSkuList, so an unpaid user is still offered the
        // product list.
        val isPaid = iPayManager.isConnected()
        Logger.log(TAG, "onCheckFail from: $from, payState: $isPaid, errCode: $errCode")
        if (!checkContext()) return
        checkSkuList(from, isPaid)
    }

    /**
     * Skipped when not paid or when there are no purchases. Each purchase's stored record is
     * looked up by order id. An "inapp" type uploads duration -1. Other types upload expiry minus
     * start, so a start of 1,000,000 and an expiry of 3,600,000 give 2,600,000 ms. No record
     * uploads "" and 0. The result is ignored through NoOpCallback.
     */
    fun postPayDetail(isPaid: Boolean, purchases: List<Purchase>?) {
        if (!isPaid || purchases.isNullOrEmpty()) return
        purchases.forEach { purchase ->
            val entity = VPremiumStore.Instance.purchaseDao.findByOrderId(purchase.orderId)
            val (skuType, duration) = entity?.let {
                val t = it.skuType ?: ""
                val d = if (t.equals("inapp", ignoreCase = true)) {
                    -1L
                } else {
                    it.expiryTimeMillis - it.startTimeMillis
                }
                t to d
            } ?: ("" to 0L)

            PurchaseApi.postPayDetail(
                skuType,
                purchase,
                duration,
                NoOpCallback()
            )
        }
    }

    /**
     * Shows loading first, then asks the manager under the "home" source, which checkSkuList
     * routes to dealCheckResult.
     */
    private fun checkPurchase() {
        postShowLoading()
        isCheckPurchase = true
        iPayManager.consumePurchase("home")
    }

    private fun checkSkuList(from: String?, isPaid: Boolean) {
        // "gp_billing" and "home" both go to dealCheckResult; any other source, including null,
        // only hides the loading dialog.
        when(from) {
            "gp_billing" -> {
                dealCheckResult(isPaid)
            }
            "home" -> {
                dealCheckResult(isPaid)
            }
            else -> {
                postHideLoading()
            }
        }
    }

    private fun dealCheckResult(isPaid: Boolean) {
        // When not paid, products are fetched only if the flexbox has no children, so repeated
        // callbacks do not reload a list already shown. The loading dialog stays open until the
        // list callback hides it.
        if (!isPaid) {
            // Didn't pay to get the commodity list
            if (requireView().findViewById<FlexboxLayout>(R.id.flex_box_layout) != null) {
                val viewGroup = requireView().findViewById<ViewGroup>(R.id.flex_box_layout)
                if (viewGroup.childCount <= 0) {
                    getSkuList()
                }
            }
        } else {
            // Pay already
            postHideLoading()
            initResultViewByMain(isPaid, false)
        }
    }


    private fun hideError() {
        Logger.log(TAG, "hideError")
        setErrorView(View.GONE)
    }

    private fun initErrorView() {
        if (!checkContext()) return
        Logger.log(TAG, "initErrorView: ${iPayManager.getState()}")
        // State 1 hides the error views and state 0 shows them; any other state leaves them as
        // they are.
        if (iPayManager.getState() == 1) {
            hideError()
        } else if (iPayManager.getState() == 0) {
            showError()
        }
    }

    /**
     * No-result layout: only the privilege text stays visible, while the products, continue
     * button, titles and attention group are hidden.
     */
    private fun initNoResult() {
        requireView().findViewById<FlexboxLayout>(R.id.flex_box_layout).hide()
        requireView().findViewById<TextView>(R.id.txt_continue).hide()
        requireView().findViewById<TextView>(R.id.txt_privilege).show()
        requireView().findViewById<TextView>(R.id.txt_main_title).hide()
        requireView().findViewById<TextView>(R.id.txt_subheading).hide()
        requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.group_attention).hide()
    }

    private fun initNoResultByMain() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initNoResult()
        } else {
            activity?.runOnUiThread {
                initNoResult()
            }
        }
    }

    /**
     * Paid shows the titles and the attention group; unpaid shows the products and the privilege
     * text, with the continue button only when showContinue is true.
     */
    private fun initResultView(isPaid: Boolean, showContinue: Boolean) {
        if (isPaid) {
            paidView()
        } else {
            unpaidView(showContinue)
        }
    }

    private fun initResultViewByMain(isPaid: Boolean, showContinue: Boolean) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initResultView(isPaid, showContinue)
        } else {
            activity?.runOnUiThread {
                initResultView(isPaid, showContinue)
            }
        }
    }

    private fun paidView() {
        requireView().findViewById<FlexboxLayout>(R.id.flex_box_layout).hide()
        requireView().findViewById<TextView>(R.id.txt_continue).hide()
        requireView().findViewById<TextView>(R.id.txt_privilege).hide()
        requireView().findViewById<TextView>(R.id.txt_main_title).show()
        requireView().findViewById<TextView>(R.id.txt_subheading).show()
        requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.group_attention).show()
    }

    private fun unpaidView(showContinue: Boolean) {
        requireView().findViewById<FlexboxLayout>(R.id.flex_box_layout).show()
        if (showContinue) {
            requireView().findViewById<TextView>(R.id.txt_continue).show()
        } else {
            requireView().findViewById<TextView>(R.id.txt_continue).hide()
        }
        requireView().findViewById<TextView>(R.id.txt_privilege).show()
        requireView().findViewById<TextView>(R.id.txt_main_title).hide()
        requireView().findViewById<TextView>(R.id.txt_subheading).hide()
        requireView().findViewById<androidx.constraintlayout.widget.Group>(R.id.group_attention).hide()
    }

    private fun showError() {
        // The tip is five strings joined together, and the second and fourth are bolded by offset.
        // With lengths 3, 4, 2, 5 and 1, the bold ranges are [3,7) and [9,14).
        val s1: String = getString(R.string.error_tips2_1)
        val s2: String = getString(R.string.error_tips2_2)
        val s3: String = getString(R.string.error_tips2_3)
        val s4: String = getString(R.string.error_tips2_4)
        val s5: String = getString(R.string.error_tips2_5)
        val l1: Int = s1.length
        val l2: Int = s2.length
        val l3: Int = s3.length
        val l4: Int = s4.length
        val l5: Int = s5.length
        val msg = SpannableString(s1 + s2 + s3 + s4 + s5)
        msg.setSpan(StyleSpan(Typeface.BOLD), l1, l1 + l2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        msg.setSpan(StyleSpan(Typeface.BOLD), l1 + l2 + l3, l1 + l2 + l3 + l4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_error_tips2).text = msg

        setErrorView(View.VISIBLE)
    }

    /**
     * The four error widgets always share one visibility value.
     */
    private fun setErrorView(visibility: Int) {
        requireView().findViewById<ImageView>(R.id.iv_error).visibility = visibility
        requireView().findViewById<TextView>(R.id.tv_error).visibility = visibility
        requireView().findViewById<TextView>(R.id.tv_error_tips1).visibility = visibility
        requireView().findViewById<TextView>(R.id.tv_error_tips2).visibility = visibility
    }

    /**
     * The dialog is closed 300 ms later, also when a posted show has not run yet. hideLoading()
     * checks the activity again because it can be gone by then.
     */
    private fun postHideLoading() {
        handler?.postDelayed({ hideLoading() }, 300)
    }

    /**
     * Dismisses the dialog only if it is showing; a dialog never created is ignored.
     */
    private fun hideLoading() {
        if (!checkContext()) return
        loadingDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    private fun postShowLoading() {
        // A show that has been posted but has not run yet passes this check, so showLoading checks
        // isShowing again.
        if (loadingDialog?.isShowing == true) {
            return
        }

        handler?.post { showLoading() }
    }

    private fun showLoading() {
        if (!checkContext()) return
        // The dialog is built once and cannot be dismissed by touching outside it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFactory().createDialog(activity, null)

            loadingDialog?.setCanceledOnTouchOutside(false)
        }
        loadingDialog?.run {
            if (isShowing) {
                return
            }
            show()
        }
    }

    /**
     * Hides the three load-failure widgets and the attention group.
     */
    private fun hideRetry() {
        if (!checkContext()) return
        requireView().findViewById<TextView>(R.id.txt_load_fail_title).hide()
        requireView().findViewById<TextView>(R.id.txt_load_fail_info).hide()
        requireView().findViewById<TextView>(R.id.txt_retry).hide()
        requireView().findViewById<Group>(R.id.group_attention).hide()
    }

    /**
     * Shows the three load-failure widgets while keeping the attention group hidden.
     */
    private fun showRetry() {
        if (!checkContext()) return
        requireView().findViewById<TextView>(R.id.txt_load_fail_title).show()
        requireView().findViewById<TextView>(R.id.txt_load_fail_info).show()
        requireView().findViewById<TextView>(R.id.txt_retry).show()
        requireView().findViewById<Group>(R.id.group_attention).hide()
    }

    /**
     * False when there is no activity, when it is finishing, or, on API 17 and above, when it is
     * destroyed. isDestroyed only exists from API 17.
     */
    private fun checkContext(): Boolean {
        val act = activity ?: return false
        if (act.isFinishing) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (act.isDestroyed) return false
        }
        return true
    }
}
