package app.billing.util

import android.content.Context
import android.net.Uri
import app.billing.store.VPremiumStore
import app.billing.k_2

object PurchaseHelper {

    fun getPurchaseType(purchase: k_2): String {
        val skuDao = VPremiumStore.INSTANCE.skuDao

        // A stored skuType takes precedence over the name-based guess.
        val entity = skuDao.getBySku(purchase.j())
        // Without a stored type, one-time products are recognised by their SKU name.
        return entity?.skuType ?: if (purchase.j().contains("_once_")) "inapp" else "subs"
    }

    fun notifyPurchaseChanged(context: Context?) {
        // Observers of this URI are told purchases changed. With a null context this does nothing.
        val uri = Uri.parse("content://com.pay.vpremium.vprovider/query")
        val contentResolver = context?.contentResolver
        contentResolver?.notifyChange(uri, null)
    }
}
