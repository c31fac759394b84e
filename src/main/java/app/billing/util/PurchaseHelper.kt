/*
 * Classifies a purchase as one-time or subscription from stored SKU data, and signals observers of
 * the purchase content URI that its data changed.
 */
package app.billing.util

import android.content.Context
import android.net.Uri
import app.billing.store.VPremiumStore
import com.android.billingclient.api.Purchase

object PurchaseHelper {

    fun getPurchaseType(purchase: Purchase): String {
        val skuDao = VPremiumStore.Instance.skuDao

        // A non-null stored skuType wins. If the entity is missing or its skuType is null,
        // "pro_once_1" gives "inapp" and "pro_1" gives "subs".
        val entity = skuDao.getBySku(purchase.sku)
        // Without a stored type, one-time products are recognised by their SKU name.
        return entity?.skuType ?: if (purchase.sku.contains("_once_")) "inapp" else "subs"
    }

    fun notifyPurchaseChanged(context: Context?) {
        val uri = Uri.parse("content://com.pay.vpremium.vprovider/query")
        val contentResolver = context?.contentResolver
        // With a null context nothing is notified. Otherwise every observer of this URI is told of
        // the change, since no observer is excluded.
        contentResolver?.notifyChange(uri, null)
    }
}
