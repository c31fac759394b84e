/*
 * Wraps a Google Play BillingClient for querying products, starting purchases and handling their
 * results. The constructor builds the client and starts a connection, and onBillingSetupFinished
 * then sets gpState; queries and the purchase flow do nothing until gpState is ready. Purchases
 * delivered to onPurchasesUpdated run on a background coroutine through verifyAndSavePurchases,
 * which checks signature and state, acknowledges, asks the server for the order status and stores
 * accepted orders in VPremiumStore. The PurchaseQueryListener then hears onProcess, onFinish or
 * onFail on the main thread. A lost connection is retried after one second until maxRetries
 * attempts have been made, after which the BillingSetupListener is told.
 */
package app.billing.gp

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import app.core.api.AnalyticsEvent
import app.core.log.Logger
import app.billing.api.PurchaseApi
import app.env.ApiProvider
import app.env.init.StatisticsInitializer
import app.billing.model.PurchaseRecord
import app.billing.util.BillingSetupListener
import app.billing.util.PurchaseHelper
import app.billing.util.PurchaseQueryListener
import app.billing.store.VPremiumStore
import app.billing.store.entity.PurchaseEntity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import app.billing.acknowledgePurchase
import app.billing.querySkuDetails
import com.google.gson.JsonElement
import com.pay.library.base.entity.BaseRequestEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * One instance serves as both the purchase-update listener and the connection-state listener of
 * its own client. listenerKey is handed back on every BillingSetupListener callback, so a caller
 * holding several managers can tell which one reported.
 */
internal class GpBillingManager(
    var listenerKey: String?,
    context: Context?,
    private val listener: PurchaseQueryListener?,
    private val stateListener: BillingSetupListener?
) :
    PurchasesUpdatedListener, BillingClientStateListener {
    private val TAG = "GpBillingManager"

    /**
     * Stays null if the constructor threw before build, so every use goes through a safe call.
     */
    private var billingClient: BillingClient? = null

    // -1: not set up yet, 0: setup failed, 1: ready
    var gpState = -1
        /**
         * Only onBillingSetupFinished writes this, so readiness changes solely through the setup
         * callback.
         */
        private set

    /**
     * Set while startConnection is in flight so repeated connect() calls don't overlap; both the
     * setup and disconnect callbacks clear it.
     */
    private var connecting = false
    /**
     * Counts every real startConnection call, the first one included, and nothing in this class
     * resets it.
     */
    private var reconnectAttempts = 0
    private val maxRetries = 3

    init {
        try {
            Logger.d(TAG, "GpBilling init")
            // A null context throws here; the catch below turns that into a failed setup instead
            // of a crash.
            val builder = BillingClient.newBuilder(context!!.applicationContext)
            builder.enablePendingPurchases()
            builder.setListener(this)
            billingClient = builder.build()
            connect()
        } catch (e: Throwable) {
            // Passing null drives the normal failure path: gpState becomes 0, an "unknown" error
            // is reported and stateListener still gets a result.
            onBillingSetupFinished(null)
        }
    }

    private fun isReady(): Boolean {
        return gpState == 1
    }

    /**
     * Returns null both when the client isn't ready and when the response isn't OK, so callers
     * can't tell those cases from each other. An OK response returns the library's list as is.
     */
    fun queryPurchases(@SkuType skuType: String?): MutableList<Purchase>? {
        Logger.d(TAG, "queryPurchases: $skuType")
        if (!isReady()) {
            // Not ready.
            return null
        }
        val result = billingClient?.queryPurchases(skuType)
        if (result != null && result.responseCode == BillingClient.BillingResponseCode.OK) {
            for (purchase in result.purchasesList) {
                Logger.d(TAG, "$skuType - queryPurchases: $purchase")
            }
            return result.purchasesList
        }
        return null
    }

    /**
     * Returns early when already ready or connecting; otherwise it counts an attempt and starts
     * connecting, with the outcome arriving in onBillingSetupFinished or
     * onBillingServiceDisconnected.
     */
    fun connect() {
        if (isReady()) {
            return
        }
        if (connecting) {
            return
        }
        connecting = true
        reconnectAttempts += 1
        billingClient?.startConnection(this)
    }

    /**
     * Every path ends by calling the listener: OK with purchases leads to onProcess, then onFinish
     * or onFail. A null result, ERROR, or any other code, with or without purchases, leads
     * straight to onFail. A null result is reported with Int.MIN_VALUE as its code.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult?,
        purchases: MutableList<Purchase>?
    ) {
        if (billingResult == null) {
            Logger.i(TAG, "onPurchasesUpdated: null BillingResult")
            StatisticsInitializer.getReporter("purchase_error")
                .addParam("error_code", Int.MIN_VALUE.toString())
                .send()

            listener?.onFail("gp_billing", Int.MIN_VALUE)
            return
        }
        if (billingResult.responseCode == BillingClient.BillingResponseCode.ERROR) {
            StatisticsInitializer.getReporter("purchase_error")
                .addParam("error_code", billingResult.responseCode.toString())
                .addParam("error_msg", billingResult.debugMessage)
                .send()

            listener?.onFail("gp_billing", billingResult.responseCode)
            return
        }
        Logger.i(
            TAG,
            "onPurchasesUpdated:  responseCode - ${billingResult.responseCode}, message - ${billingResult.debugMessage}"
        )

        if ((billingResult.responseCode == BillingClient.BillingResponseCode.OK)
            && (purchases != null) && purchases.isNotEmpty()
        ) {

            // Verification does network and database work, so it runs off the main thread. The
            // onProcess post is not awaited, while onFinish or onFail is posted only after
            // verifyAndSavePurchases returns.
            GlobalScope.launch {
                Logger.i(TAG, "onPurchasesUpdated: ready to processPurchases")
                GlobalScope.launch(Dispatchers.Main) {
                    listener?.onProcess("gp_billing", purchases)
                }

                val validPurchases = verifyAndSavePurchases(null, purchases)
                if (validPurchases.isNotEmpty()) {
                    GlobalScope.launch(Dispatchers.Main) {
                        Logger.i(TAG, "onPurchasesUpdated: ready to onFinish")
                        // onFinish gets the full purchase list from the library, not just the
                        // purchases that passed verification; reaching it needs at least one valid
                        // purchase.
                        listener?.onFinish("gp_billing", billingResult, purchases)
                    }
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        // Reached when no purchase passed verification; the code passed is the OK
                        // response code.
                        listener?.onFail("gp_billing", billingResult.responseCode)
                    }
                }
            }
        } else if ((purchases != null) && purchases.isNotEmpty()) {
            // purchased, but maybe error
            StatisticsInitializer.getReporter("purchase_error")
                .addParam("error_code", billingResult.responseCode.toString())
                .addParam("error_msg", billingResult.debugMessage)
                .send()

            listener?.onFail("gp_billing", billingResult.responseCode)
        } else {
            // not purchased
            listener?.onFail("gp_billing", billingResult.responseCode)
        }
    }

    override fun onBillingServiceDisconnected() {
        Logger.i(TAG, "onBillingServiceDisconnected")
        // Clearing this lets the connect() below actually start a new connection.
        connecting = false

        StatisticsInitializer.getReporter("bill_connect")
            .addParam("count", reconnectAttempts.toString())
            .send()

        // Example: the first connect makes the count 1, then two disconnects retry and raise it to
        // 2 and 3; the third disconnect sees 3 >= 3 and notifies stateListener instead of
        // retrying.
        if (reconnectAttempts >= maxRetries) {
            stateListener?.onBillingServiceDisconnected(listenerKey)
        } else {
            // The one-second wait runs on a background coroutine, and connect() is then called
            // from the main thread.
            GlobalScope.launch {
                // 1秒后重试
                delay(1000)
                GlobalScope.launch(Dispatchers.Main) {
                    connect()
                }
            }
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult?) {
        Logger.i(TAG, "onBillingSetupFinished: result - ${billingResult?.responseCode}")
        connecting = false
        // Only an OK response makes the client ready. Any other result, null included, ends the
        // connection and sets 0, and nothing here starts a new attempt.
        gpState = if ((billingResult != null) && (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
        ) {
            1
        } else {
            billingClient?.endConnection()

            StatisticsInitializer.getReporter("billing_client")
                .addParam("error_code", billingResult?.responseCode?.toString() ?: "unknown")
                .addParam("error_msg", billingResult?.debugMessage)
                .send()
            0
        }
        Logger.i(TAG, "onBillingSetupFinished: gpState - $gpState")
        // Called on success and on failure alike, and billingResult may be null.
        stateListener?.onBillingSetupFinished(listenerKey, billingResult)
    }

    fun release() {
    }

    /**
     * Does nothing when not ready. The outcome of the flow arrives later in onPurchasesUpdated,
     * not from this call.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        if (!isReady()) {
            // Not ready.
            return
        }

        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        billingClient?.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Uses the imported suspending querySkuDetails extension. Returns null when not ready or when
     * the response isn't OK; otherwise it returns the details list.
     */
    suspend fun querySkuDetails(@SkuType skuType: String, skuIds: List<String>): List<SkuDetails>? {
        // Not ready.
        if (!isReady()) {
            return null
        }

        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuIds)
            .setType(skuType)
            .build()

        val result =
            billingClient?.querySkuDetails(params)
        if (result != null && result.billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
            return result.skuDetailsList
        }
        return null
    }

    /**
     * A null purchase counts as unverified; otherwise the answer comes from SignatureVerifier.
     */
    private fun verifyPurchase(purchase: Purchase?): Boolean {
        if (purchase == null) {
            return false
        }
        return SignatureVerifier.verifyPurchase(purchase)
    }

    /**
     * Blocks the calling thread on PurchaseApi.fetchOrderDetail and sends a "request_order_status"
     * event before the call and after it, with elapsed time and outcome. An exception sends a
     * "fail" event and returns null.
     */
    private fun verifyPurchaseByServer(
        @SkuType skuType: String,
        purchase: Purchase?
    ): PurchaseRecord? {
        purchase ?: return null
        val startTime = System.currentTimeMillis()
        Logger.d(
            TAG,
            "querySubsPayOrder: ${purchase.orderId}, $skuType, ${purchase.purchaseTime}, ${purchase.purchaseToken}, vpremium"
        )

        var response: Response<BaseRequestEntity<JsonElement>>? = null
        var status = "fail"
        var msg = ""


        val apiEvent: AnalyticsEvent? = ApiProvider.getService("request_order_status")
            ?.addParam("state", "start")
        apiEvent?.send()
        try {
            response = PurchaseApi.fetchOrderDetail(skuType, purchase)
        } catch (e: Exception) {
            Logger.d(TAG, e.message)

            ApiProvider.getService("request_order_status")
                ?.addParam("time", (System.currentTimeMillis() - startTime).toString())
                ?.addParam("item_id", purchase.orderId)
                ?.addParam("sub_item_id", purchase.sku)
                ?.addParam("state", "fail")
                ?.addParam("message", e.message)
                ?.send()

            return null
        }
        Logger.d(TAG, "verifyPurchaseByServer: ${response?.body()}")
        val entity = response?.body()
        // The message describes which check failed. Example: a body with isSuccess false gives
        // "fail" followed by its data object, a successful body with no data gives "datanull", and
        // only a full success sets status to "success".
        msg = when {
            entity == null -> "null"
            !entity.isSuccess -> {
                "fail${entity.data?.asJsonObject}"
            }
            entity.data == null -> {
                "datanull"
            }
            else -> {
                status = "success"
                ""
            }
        }

        ApiProvider.getService("request_order_status")
            ?.addParam("time", (System.currentTimeMillis() - startTime).toString())
            ?.addParam("item_id", purchase.orderId)
            ?.addParam("sub_item_id", purchase.sku)
            ?.addParam("state", status)
            ?.addParam("message", msg)
            ?.send()

        if (entity == null || !entity.isSuccess || entity.data == null) {
            // On a failed response whose data holds error.code, only errorCode is filled in, so
            // the caller sees the server's code. Any other failure returns null.
            val errorBill = entity?.data?.asJsonObject
            if (errorBill?.has("error") == true) {
                val error = errorBill.getAsJsonObject("error")
                if (error.has("code")) {
                    return PurchaseRecord().apply {
                        errorCode = error.get("code")?.asInt ?: -1
                    }
                }
            }
        } else {
            val record: PurchaseRecord = PurchaseRecord.parse(purchase, entity.data!!.asJsonObject)
            record.token = purchase.sku
            // A record is accepted as a subscription when time remains and paymentState is
            // PURCHASED or SUBSCRIPTION_STATE_ACTIVE. Failing that, it is accepted as in-app when
            // purchaseState is 0. The signature field carries the chosen SkuType string.
            if (record.timeRemain > 0
                && (record.paymentState == Purchase.PurchaseState.PURCHASED
                        || record.paymentState == SUBSCRIPTION_STATE_ACTIVE)
            ) {
                record.signature = SkuType.SUBS
                Logger.d(TAG, "verifyPurchaseByServer: ok orderid - ${record.orderId}, skuType - ${record.signature}")
                return record
            } else if (record.purchaseState == 0) {
                record.signature = SkuType.INAPP
                Logger.d(TAG, "verifyPurchaseByServer: ok orderid - ${record.orderId}, skuType - ${record.signature}")
                return record
            }
        }

        return null
    }

    /**
     * Checks the signature first. Since UNSPECIFIED_STATE and PENDING are both rejected, only
     * PURCHASED purchases pass.
     */
    private fun isPurchaseCompleted(purchase: Purchase): Boolean {
        if (!verifyPurchase(purchase)) {
            Logger.d(TAG, "onPurchasesUpdated: verifyPurchase fail, orderId: ${purchase.orderId}")
            return false
        }
        // Unspecified and pending purchases are not completed yet.
        if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE || purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            return false
        }
        return true
    }

    /**
     * Applies the same completion filter and acknowledgement as verifyAndSavePurchases, but
     * without the server check or storage. A null element throws at the !! below.
     */
    fun collectValidPurchases(@SkuType skuType: String?, purchases: List<Purchase?>): MutableList<Purchase> {
        val savedPurchases = ArrayList<Purchase>()
        Logger.i(TAG, "processPurchases: purchase list size - ${purchases.size}")
        for (purchase in purchases) {
            Logger.i(TAG, "processPurchases: purchase info - $purchase")
            if (!isPurchaseCompleted(purchase!!)) {
                continue
            }
            // When every a purchase is made, we should always acknowledge the purchase.
            acknowledgePurchase(purchase)

            savedPurchases.add(purchase)
        }
        return savedPurchases
    }

    /**
     * Runs on the caller's thread and makes one blocking server request per completed purchase.
     * Acknowledgement is launched before the server check, so a purchase rejected here has still
     * been acknowledged.
     */
    fun verifyAndSavePurchases(
        @SkuType skuType: String?,
        purchases: List<Purchase?>
    ): MutableList<Purchase> {
        val savedPurchases = ArrayList<Purchase>()
        Logger.i(TAG, "processPurchases: purchase list size - ${purchases.size}")
        for (purchase in purchases) {
            Logger.i(TAG, "processPurchases: purchase info - $purchase")
            if (!isPurchaseCompleted(purchase!!)) {
                continue
            }
            // When every a purchase is made, we should always acknowledge the purchase.
            acknowledgePurchase(purchase)
            var record: PurchaseRecord? = null
            // When no purchase type can be found, record stays null and the purchase falls into
            // the verify_fail branch below.
            val reason = PurchaseHelper.getPurchaseType(purchase)

            if (reason != null) {
                record = verifyPurchaseByServer(reason, purchase)
            } else {
                StatisticsInitializer.getReporter("sku_type")
                    .addParam("item_id", purchase.orderId)
                    .addParam("action", "process")
                    .addParam("type", "error")
                    .send()
                Logger.d(TAG, "processPurchases: skuType is null")
            }

            // Accepted only when the server gave a record with a non-empty orderId and a negative
            // errorCode. Example: a bare error record with code 5 goes to the verify_fail event.
            if (record != null && !TextUtils.isEmpty(record.orderId) && (record.errorCode < 0)) {
                savePurchase(purchase, record)

                savedPurchases.add(purchase)
            } else {
                ApiProvider.getService("request_order_status")
                    ?.addParam("item_id", purchase.orderId)
                    ?.addParam("sub_item_id", purchase.sku)
                    ?.addParam("state", "verify_fail")
                    ?.send()
            }
        }
        return savedPurchases
    }

    /**
     * Writes one PurchaseEntity, built from both the purchase and the server record, through the
     * DAO on the caller's thread; a null argument is only logged.
     */
    private fun savePurchase(purchase: Purchase?, record: PurchaseRecord?) {
        if (purchase == null) {
            Logger.i(TAG, "savePurchase: purchase is null")
            return
        }
        if (record == null) {
            Logger.i(TAG, "savePurchase: order is null")
            return
        }
        Logger.i(TAG, "savePurchase before: " + purchase.orderId)
        val store = VPremiumStore.Instance
        val purchaseDao = store.purchaseDao
        purchaseDao.insertPurchase(PurchaseEntity.fromPurchase(purchase, record))
        Logger.i(TAG, "savePurchase after: " + purchase.orderId)
    }

    /**
     * Already-acknowledged purchases are skipped. Otherwise the acknowledgement runs as a separate
     * coroutine that nothing waits for, and its result is only logged when OK.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if (!purchase.isAcknowledged) {
            GlobalScope.launch {
                val acknowledgeParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                val result = billingClient?.acknowledgePurchase(acknowledgeParams)
                if (result?.responseCode == BillingClient.BillingResponseCode.OK) {
                    Logger.d(TAG, "acknowledgePurchase: ${result.responseCode}")
                }
            }
        }
    }

    companion object {
        /**
         * Compared with record.paymentState as the second value, next to PURCHASED, that accepts a
         * subscription.
         */
        private const val SUBSCRIPTION_STATE_ACTIVE = 2
    }
}
