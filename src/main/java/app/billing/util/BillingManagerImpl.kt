/*
 * Coordinates GP billing through one lazily created instance. startConnection creates a
 * GpBillingManager with this object in both listener positions, and GP callbacks arriving here are
 * passed on to the registered listener lists. setProductListListener fetches the product list from
 * the server and splits it into subscription and one-time SKU ids. It then asks GP for their
 * details, caches them, stores them in the local sku table and reports them. queryPurchases and
 * consumePurchase read PURCHASED items from GP, and consumePurchase also clears the local purchase
 * table and reports through the check listeners. Until startConnection has run, GP-backed calls do
 * nothing or return null or empty results.
 */
package app.billing.util

import android.app.Activity
import android.content.Context
import app.core.api.AnalyticsEvent
import app.core.log.Logger
import app.billing.api.PurchaseApi
import app.billing.gp.GpBillingManager
import app.billing.model.ProductItem
import app.billing.model.ProductListResponse
import app.billing.store.VPremiumStore
import app.billing.store.entity.SkuEntity
import app.env.ApiProvider
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.pay.library.base.entity.BaseRequestEntity
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Single shared instance that forwards GP billing callbacks to three listener lists: purchase
 * queries, billing setup and purchase checks.
 */
class BillingManagerImpl : BillingManager, PurchaseQueryListener, BillingSetupListener {
    /**
     * The instance is created on the first getInstance call and then reused, so its listener lists
     * and caches are shared by every caller.
     */
    companion object {
        private var instance: BillingManagerImpl? = null
        fun getInstance(): BillingManagerImpl {
            if (instance == null) {
                instance = BillingManagerImpl()
            }
            return instance!!
        }
    }

    /**
     * Logs on every call made before startConnection and returns -1; afterwards it returns the
     * manager's gpState as is.
     */
    override fun getState(): Int {
        if (gpBilling == null) {
            Logger.log(TAG, "getState: gpBilling is null")
        }
        // -1 means startConnection has not created the GP manager yet.
        return gpBilling?.gpState ?: -1
    }

    private val TAG = "PayManager"
    /**
     * Null until startConnection. Methods that use it go through ?. and so skip GP work while it
     * is null.
     */
    private var gpBilling: GpBillingManager? = null
    /**
     * Assigned only in setProductListListener's coroutine after a fetch that returned products; as
     * a lateinit property, reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var skuMap: Map<String, List<String>>
    private var products: List<ProductItem>? = null
    /**
     * Set when a server fetch starts and cleared in both onResponse and onFailure.
     */
    private var querying: Boolean = false

    /**
     * Starts as an empty list; each fetch that returns products replaces it with the list from
     * fetchSkuDetails rather than adding to it.
     */
    private var cachedSkuDetails: List<SkuDetails> =
        Collections.synchronizedList(ArrayList<SkuDetails>())

    /**
     * The notify methods walk these lists in registration order; the set methods keep each
     * listener in a list at most once.
     */
    private val purchaseListeners: MutableList<PurchaseQueryListener> = ArrayList()
    private val billingListeners: MutableList<BillingSetupListener> = ArrayList()
    private val checkListeners: MutableList<PurchaseCheckListener> = ArrayList()


    /**
     * A listener already registered is not added again, so it is notified once per event.
     */
    override fun setPurchaseQueryListener(listener: PurchaseQueryListener) {
        Logger.log(TAG, "registerPurchaseListener: ${listener.javaClass.getSimpleName()}")
        if (!purchaseListeners.contains(listener)) {
            Logger.log(
                TAG,
                "registerPurchaseListener - add: ${listener.javaClass.getSimpleName()}"
            )
            purchaseListeners.add(listener)
        }
    }

    /**
     * Removing a listener that was never added only writes the first log line.
     */
    override fun removePurchaseQueryListener(listener: PurchaseQueryListener) {
        Logger.log(TAG, "unregisterPurchaseListener: ${listener.javaClass.getSimpleName()}")
        if (purchaseListeners.contains(listener)) {
            Logger.log(
                TAG,
                "unregisterPurchaseListener - remove: ${listener.javaClass.getSimpleName()}"
            )
            purchaseListeners.remove(listener)
        }
    }

    override fun setBillingSetupListener(listener: BillingSetupListener) {
        if (!billingListeners.contains(listener)) {
            billingListeners.add(listener)
        }
    }

    override fun removeBillingSetupListener(listener: BillingSetupListener) {
        if (billingListeners.contains(listener)) {
            billingListeners.remove(listener)
        }
    }

    override fun setPurchaseCheckListener(listener: PurchaseCheckListener) {
        if (!checkListeners.contains(listener)) {
            checkListeners.add(listener)
        }
    }

    override fun removePurchaseCheckListener(listener: PurchaseCheckListener) {
        if (checkListeners.contains(listener)) {
            checkListeners.remove(listener)
        }
    }

    @Synchronized
    override fun startConnection(context: Context?, listenerKey: String?) {
        // Only the first call creates the GP manager. Later calls keep the existing one and ignore
        // the new context and listenerKey.
        if (gpBilling == null) {
            // this is passed in both listener positions, so the manager can deliver both
            // purchase-query and setup callbacks to the overrides below.
            gpBilling = GpBillingManager(listenerKey, context, this, this)
        } else {
            Logger.log(TAG, "no create GpBilling: ${gpBilling?.gpState}")
        }
    }

    override fun endConnection() {
        // Does nothing when startConnection has not run.
        gpBilling?.release()
    }


    /**
     * Reports true only when the local purchase store holds at least one row. The GP connection
     * state is not consulted.
     */
    override fun isConnected(): Boolean {
        val datas = VPremiumStore.Instance.purchaseDao.allPurchases
        return datas != null && datas.isNotEmpty()
    }


    override fun setProductListListener(listener: ProductListListener) {
        // Only one server fetch runs at a time. A call made while one is in flight gets
        // onProductListFailed at once and no onProductListLoaded for that call.
        if (querying) {
            Logger.log(TAG, "quering sku: $querying")
            listener.onProductListFailed()
            return
        }
        querying = true

        // One event marks the start; each network callback sends another with the elapsed time and
        // "success" or "error".
        val service: AnalyticsEvent? = ApiProvider.getService("request_sku_details")
        service?.addParam("type", "server")?.addParam("state", "start")?.send()
        // Elapsed time is measured from here; a response arriving 350 ms later is sent as time
        // "350".
        val startTime = System.currentTimeMillis()
        PurchaseApi.fetchSkuList(object :
            Callback<BaseRequestEntity<ProductListResponse?>?> {
            override fun onResponse(
                call: Call<BaseRequestEntity<ProductListResponse?>?>?,
                response: Response<BaseRequestEntity<ProductListResponse?>?>
            ) {
                ApiProvider.getService("request_sku_details")?.addParam(
                    "time",
                    (System.currentTimeMillis() - startTime).toString()
                )?.addParam("type", "server")?.addParam("state", "success")?.send()
                // The flag is cleared before the body is processed, so a new fetch can start while
                // the coroutine below is still loading details.
                querying = false
                if (response.isSuccessful) {
                    val body: BaseRequestEntity<ProductListResponse?>? = response.body()
                    val data: ProductListResponse? = body?.data
                    // fetchSkuDetails is a suspend function, so the GP queries and the database
                    // write run in a coroutine rather than in the network callback.
                    GlobalScope.launch() {
                        // When data or products is null, skuMap and cachedSkuDetails keep their
                        // earlier values, and the listener receives the previously cached list.
                        data?.products?.let {
                            products = it
                            // skuMap groups ids by type before fetchSkuDetails, which makes one GP
                            // query per key; a list holding both lifetime and other products gives
                            // two queries.
                            skuMap = buildSkuMap(it)
                            // The new details replace the cache and are then written to the vsku
                            // table, both before the listener is notified.
                            cachedSkuDetails = fetchSkuDetails(skuMap)
                            saveSkuDetails(cachedSkuDetails)
                        }
                        // The listener is called on the IO dispatcher, not the main thread, so a
                        // receiver that updates UI must switch threads itself.
                        GlobalScope.launch(Dispatchers.IO) {
                            listener.onProductListLoaded(cachedSkuDetails, products!!)
                        }
                    }
                } else {
                    // A response that is not successful is reported the same way as a network
                    // failure.
                    listener.onProductListFailed()
                }
            }

            override fun onFailure(call: Call<BaseRequestEntity<ProductListResponse?>?>?, t: Throwable) {
                ApiProvider.getService("request_sku_details")
                    ?.addParam("time", (System.currentTimeMillis() - startTime).toString())
                    ?.addParam("type", "server")?.addParam("state", "error")?.send()
                // Cleared here too, so a failed request does not block later fetches.
                querying = false
                listener.onProductListFailed()
            }
        })
    }

    /**
     * Writes one SkuEntity per SkuDetails to the local store in a single insertAll call.
     */
    fun saveSkuDetails(skuDetailsList: List<SkuDetails>) {
        // Each SkuDetails is converted by SkuEntity.fromSkuDetails. An empty input still calls
        // insertAll, with an empty list, which stores no rows.
        val entities = mutableListOf<SkuEntity>()
        skuDetailsList.forEach { entities.add(SkuEntity.fromSkuDetails(it)) }
        VPremiumStore.Instance.skuDao.insertAll(entities)
    }

    override fun queryPurchases(skuType: String?): MutableList<Purchase>? {
        // queryAllPurchases has already dropped items of both types that are not PURCHASED,
        // whatever skuType is; skuType is passed on to collectValidPurchases along with them.
        val purchases: MutableList<Purchase> = queryAllPurchases()
        // Returns null, not an empty list, when no purchased item exists. It also returns null
        // when gpBilling has not been created.
        return if (purchases.isNotEmpty()) gpBilling?.collectValidPurchases(
            skuType,
            purchases
        ) else null
    }

    override fun consumePurchase(productType: String?) {
        // The whole check runs in a GlobalScope coroutine, so consumePurchase returns at once and
        // its results arrive only through the check listeners.
        GlobalScope.launch() {
            var purchases: MutableList<Purchase>? = queryAllPurchases()
            // The local purchase table is cleared before verification, so isConnected returns
            // false until rows are stored again.
            VPremiumStore.Instance.purchaseDao.clear()
            // A val copy lets the null check hold as a smart cast, because purchases is reassigned
            // below.
            val purchasesTmp = purchases
            if (purchasesTmp != null && !purchasesTmp.isEmpty()) {
                // Check listeners first receive the unverified list. The finish callback then
                // carries the result of verifyAndSavePurchases with a null BillingResult.
                GlobalScope.launch(Dispatchers.IO) {
                    notifyCheckProcess(
                        productType,
                        purchases
                    )
                }
                // Null when gpBilling has not been created, and the finish callback then carries a
                // null list.
                purchases = gpBilling?.verifyAndSavePurchases(productType, purchasesTmp)
                GlobalScope.launch(Dispatchers.IO) {
                    notifyCheckFinish(productType, null, purchases)
                }
            } else {
                GlobalScope.launch(Dispatchers.IO) {
                    // Int.MIN_VALUE is the code sent when neither type holds a PURCHASED item.
                    notifyCheckFail(
                        productType,
                        Int.MIN_VALUE
                    )
                }
            }
        }
    }

    /**
     * Subscriptions come before one-time purchases, and only PURCHASED items are kept. The result
     * is empty, never null, when gpBilling is null.
     */
    fun queryAllPurchases(): MutableList<Purchase> {
        // Two GP queries, "subs" first and then "inapp"; a null result for either type is skipped.
        val subsPurchases: MutableList<Purchase>? = gpBilling?.queryPurchases("subs")
        val inAppPurchases: MutableList<Purchase>? = gpBilling?.queryPurchases("inapp")
        val allPurchases: MutableList<Purchase> = ArrayList<Purchase>()
        // filterPurchasedState trims the lists GP returned in place before they are copied in;
        // subs [A purchased, B pending] and inapp [C purchased] give [A, C].
        subsPurchases?.let { filterPurchasedState(it); allPurchases.addAll(it) }
        inAppPurchases?.let { filterPurchasedState(it); allPurchases.addAll(inAppPurchases) }
        return allPurchases
    }

    override fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        gpBilling?.launchBillingFlow(activity, skuDetails)
    }


    //==========================import=func===================================
    // Lifetime products are one-time purchases ("inapp"), everything else is a subscription ("subs")
    fun buildSkuMap(products: List<ProductItem>?): Map<String, MutableList<String>> {
        // Example: products a "monthly", b "life_time", c "yearly" give {"subs": [a, c], "inapp":
        // [b]}. A type with no product gets no key, and null input gives an empty map.
        val skuMap: MutableMap<String, MutableList<String>> = LinkedHashMap()
        products?.let {
            for (product in products) {
                // Only an exact "life_time" duration counts as one-time; any other value,
                // including null, goes to subs.
                if ("life_time" == product.duration) {
                    if (skuMap["inapp"] == null) {
                        skuMap["inapp"] = ArrayList()
                    }
                    skuMap["inapp"]?.add(product.productId)
                } else {
                    if (skuMap["subs"] == null) {
                        skuMap["subs"] = ArrayList()
                    }
                    skuMap["subs"]?.add(product.productId)
                }
            }
        }
        // LinkedHashMap keeps keys in the order first seen, which sets the order of the GP queries
        // in fetchSkuDetails.
        return skuMap
    }

    /**
     * Queries GP once per type key and skips a type whose result is null or empty. The event
     * reports success if at least one type returned details. An empty map sends "error" and
     * returns an empty list.
     */
    suspend fun fetchSkuDetails(skuMap: Map<String, List<String>>?): List<SkuDetails> {
        // A null map returns before any analytics event is sent.
        if (skuMap == null) return emptyList()
        val startTime = System.currentTimeMillis()
        ApiProvider.getService("request_sku_details")?.addParam("type", "gp")
            ?.addParam("state", "start")?.send()
        val skuDetailsList: MutableList<SkuDetails> = ArrayList<SkuDetails>()
        var isSuccess = false
        for (sku in skuMap.entries) {
            // Each call suspends until GP answers for that type, so the types are queried one
            // after another. With a null gpBilling every result is null, and the event reports
            // "error".
            val skuDetails: List<SkuDetails>? = gpBilling?.querySkuDetails(
                sku.key,
                sku.value
            )
            if (skuDetails != null && !skuDetails.isEmpty()) {
                skuDetailsList.addAll(skuDetails)
                isSuccess = true
            }
        }
        ApiProvider.getService("request_sku_details")
            ?.addParam("time", (System.currentTimeMillis() - startTime).toString())
            ?.addParam("type", "gp")?.addParam("state", if (isSuccess) "success" else "error")
            ?.send()
        return skuDetailsList
    }

    /**
     * Removes entries in place, so the caller's list is changed. The returned value is that same
     * list.
     */
    private fun filterPurchasedState(purchases: MutableList<Purchase>): MutableList<Purchase> {
        val iterator = purchases.iterator()
        // Removing through the iterator lets items be dropped while the list is walked, where
        // calling remove inside a for-each loop could throw ConcurrentModificationException.
        while (iterator.hasNext()) {
            if (iterator.next().purchaseState != Purchase.PurchaseState.PURCHASED) {
                iterator.remove()
            }
        }
        return purchases
    }


    //=================================override=func=========================================
    override fun onFail(from: String?, errCode: Int) {
        // GP purchase-query callbacks are passed unchanged to every registered
        // PurchaseQueryListener.
        notifyFail(from, errCode)
    }

    override fun onProcess(from: String?, purchases: List<Purchase>) {
        notifyProcess(from, purchases)
    }

    override fun onFinish(
        from: String?, billingResult: BillingResult,
        purchases: MutableList<Purchase>
    ) {
        notifyFinish(from, billingResult, purchases)
    }

    /**
     * Setup and disconnect callbacks go to the billing listeners.
     */
    override fun onBillingSetupFinished(from: String?, billingResult: BillingResult?) {
        notifySetupFinished(from, billingResult)
    }

    override fun onBillingServiceDisconnected(from: String?) {
        notifyBillingDisconnected(from)
    }

    //=============================观察者模式===========================================
    private fun notifyProcess(from: String?, purchases: List<Purchase>) {
        // Each listener is called in registration order on the thread that delivered the callback.
        for (purchaseQueryListener in purchaseListeners) {
            purchaseQueryListener.onProcess(from, purchases)
        }
    }

    private fun notifyFinish(
        from: String?,
        billingResult: BillingResult,
        purchases: MutableList<Purchase>
    ) {
        for (purchaseQueryListener in purchaseListeners) {
            purchaseQueryListener.onFinish(from, billingResult, purchases)
        }
    }

    private fun notifyFail(from: String?, errorCode: Int) {
        for (purchaseQueryListener in purchaseListeners) {
            purchaseQueryListener.onFail(from, errorCode)
        }
    }

    private fun notifySetupFinished(from: String?, billingResult: BillingResult?) {
        for (billingSetupListener in billingListeners) {
            billingSetupListener.onBillingSetupFinished(from, billingResult)
        }
    }

    /**
     * Called only from the coroutines consumePurchase starts on the IO dispatcher, so check
     * listeners run off the main thread.
     */
    private fun notifyCheckProcess(from: String?, purchases: List<Purchase>?) {
        for (purchaseCheckListener in checkListeners) {
            purchaseCheckListener.onCheckProcess(from, purchases)
        }
    }

    private fun notifyCheckFinish(
        from: String?, billingResult: BillingResult?,
        purchases: MutableList<Purchase>?
    ) {
        for (purchaseCheckListener in checkListeners) {
            purchaseCheckListener.onCheckFinish(from, billingResult, purchases)
        }
    }

    private fun notifyCheckFail(from: String?, errorCode: Int) {
        for (purchaseCheckListener in checkListeners) {
            purchaseCheckListener.onCheckFail(from, errorCode)
        }
    }

    private fun notifyBillingDisconnected(from: String?) {
        for (billingSetupListener in billingListeners) {
            billingSetupListener.onBillingServiceDisconnected(from)
        }
    }
}
