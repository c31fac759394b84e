/*
 * Exposes the current premium purchase to other apps as a one-row, seven-column cursor through a
 * ContentProvider. Queries are routed by UriMatcher code, and the row comes either from live
 * purchases via the billing manager or from the purchase table in VPremiumStore, depending on the
 * manager's state. The provider registers itself as the billing manager's query and setup
 * listener. Each finished query, failure or provider-started setup calls
 * PurchaseHelper.notifyPurchaseChanged so callers know to query again. Insert, update, delete and
 * getType do nothing.
 */
package com.pay.vpremium.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import app.core.log.Logger
import app.billing.util.BillingManager
import app.billing.util.BillingManagerImpl
import app.billing.util.BillingSetupListener
import app.billing.util.PurchaseHelper
import app.billing.util.PurchaseQueryListener
import app.billing.store.VPremiumStore

class ExternalContentProvider : ContentProvider(),
    PurchaseQueryListener,
    BillingSetupListener {

    val TAG = "ExternalContentProvider"
    lateinit var uriMatcher : UriMatcher
    /**
     * Shared billing singleton, set in onCreate, so every other method relies on onCreate having
     * run first.
     */
    lateinit var iPayManager: BillingManager
    override fun onCreate(): Boolean {
        Logger.log(TAG,"onCreate")
        uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
        // Both paths share one authority; any other path matches nothing and query returns null.
        uriMatcher.addURI("com.pay.vpremium.vprovider","check", 30001)
        uriMatcher.addURI("com.pay.vpremium.vprovider","query", 30000)
        iPayManager = BillingManagerImpl.getInstance()
        iPayManager.setPurchaseQueryListener(this)
        iPayManager.setBillingSetupListener(this)
        return true
    }

    override fun query(uri : Uri,
                       projection : Array<out String>?,
                       selection : String?,
                       selectionArgs : Array<out String>?,
                       sortOrder : String?): Cursor? {
        val match = uriMatcher.match(uri)
        Logger.log(TAG,"query: $match")
        when(match) {
            30001 -> {
                // Answers from the local store until the billing connection is ready
                return if (iPayManager.getState() == 1) {
                    queryPurchasesCursor()
                } else {
                    val cursor = queryProductsCursor()
                    // Started after the stored row is built, so the answer does not wait for
                    // billing. When setup finishes with source "content_provider",
                    // onBillingSetupFinished sends a change notice so callers can query again.
                    iPayManager.startConnection(context!!,"content_provider")
                    cursor
                }
            }
            // Skips the state check and always asks the billing manager, whatever its connection
            // state.
            30000 -> return queryPurchasesCursor()
            else -> {
                return null
            }
        }
    }

    /**
     * Returns null when the billing manager yields a null list, and falls back to the stored row
     * when the list holds no purchase.
     */
    fun queryPurchasesCursor(): Cursor? {
        var purchaseList = iPayManager.queryPurchases("content_provider")
        return buildPurchaseCursor(purchaseList)
    }

    /**
     * Always returns exactly one row. When the store is null or empty it is a "nodata" row with
     * blank fields; otherwise it holds only the first stored purchase, however many exist.
     */
    fun queryProductsCursor() : Cursor {
        val cur = createEmptyCursor()
        val skuList = VPremiumStore.Instance.purchaseDao.getAllPurchases()
        if (skuList.isNullOrEmpty()) {
            cur.addRow(arrayOf("nodata","","","","","","vpremium"))
            Logger.log(TAG,"query: sku - empty}")
        } else {
            // Values must stay in the column order set by createEmptyCursor.
            cur.addRow(
                arrayOf(
                    "normal",
                    skuList[0].packageName,
                    skuList[0].orderId,
                    skuList[0].sku,
                    skuList[0].token,
                    skuList[0].skuType,
                    "vpremium"))
            Logger.log(TAG,"query: sku - ${skuList[0].sku}")
        }
        return cur
    }

    fun buildPurchaseCursor(purchaseList: List<Purchase>?): Cursor? {
        if(purchaseList == null){
            return null
        }
        // An in-app purchase wins; otherwise the most recent subscription is used
        var purchaseInApp: Purchase? = null
        var purchaseSubs: Purchase? = null
        // Example: subscriptions at times 100 and 200 followed by an in-app purchase give the
        // in-app one; without it, the one at 200 is kept. Any type other than INAPP counts as a
        // subscription candidate and is reported as SUBS.
        for (purchase in purchaseList!!) {
            var type = PurchaseHelper.getPurchaseType(purchase)
            if (type == BillingClient.SkuType.INAPP) {
                purchaseInApp = purchase
                break
            } else if (purchaseSubs == null || purchaseSubs.purchaseTime < purchase.purchaseTime) {
                purchaseSubs = purchase
            }
        }

        var purchase : Purchase? = null
        var type: String? = null
        if (purchaseInApp != null) {
            purchase = purchaseInApp
            type = BillingClient.SkuType.INAPP
        } else {
            purchase = purchaseSubs
            type = BillingClient.SkuType.SUBS
        }

        if (purchase == null) {
            Logger.log(TAG, "purchase is null")
            // An empty list reaches here, so the caller gets the stored row instead of an empty
            // cursor.
            return queryProductsCursor()
        }
        var cur = createEmptyCursor()
        cur.addRow(
            arrayOf(
                "normal",
                purchase.packageName,
                purchase.orderId,
                purchase.sku,
                purchase.purchaseToken,
                type,
                "vpremium"
            )
        )
        Logger.log(TAG, "orderId: ${purchase.orderId}")
        return cur
    }
    
    override fun onProcess(from: String?, purchases: MutableList<out Purchase>?) {

    }

    override fun onFinish(from: String?, result: BillingResult?, purchases: MutableList<Purchase>?) {
        Logger.log(TAG,"onFinish: ${result?.responseCode}")
        // Sent whether or not the response code reports success.
        PurchaseHelper.notifyPurchaseChanged(context)
    }

    override fun onFail(from: String?, errCode: Int) {
        Logger.log(TAG,"onFail: $errCode")
        PurchaseHelper.notifyPurchaseChanged(context)
    }

    override fun onBillingSetupFinished(from: String?, result: BillingResult?) {
        Logger.log(TAG,"onBillingSetupFinished: ${result?.responseCode}")
        // Setups started under any source tag other than "content_provider" send no notice.
        when(from){
            "content_provider" -> {
                PurchaseHelper.notifyPurchaseChanged(context)
            }
        }
    }
    override fun onBillingServiceDisconnected(from: String?) {
        Logger.log(TAG,"onBillingServiceDisconnected")
    }
    /**
     * Defines the seven columns every cursor from this provider uses; rows built elsewhere must
     * follow this order.
     */
    fun createEmptyCursor(): MatrixCursor {
        return MatrixCursor(
            arrayOf(
                "status",
                "pkg_name",
                "order_id",
                "product_id",
                "purchase_token",
                "sku_type",
                "mid"
            )
        )
    }
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }
}
