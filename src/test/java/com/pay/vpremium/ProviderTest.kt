/*
 * Queries the app's ExternalContentProvider through the content resolver. query() turns only the
 * first row of a path's cursor into name=value strings, or returns null when the provider gives no
 * cursor. The first test follows the provider from an empty store to a stored purchase, then,
 * after billing setup, to the purchases BillingClient reports. The second test calls
 * buildPurchaseCursor directly to see which purchase it picks.
 */
package com.pay.vpremium

import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import app.billing.util.BillingManagerImpl
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.pay.vpremium.provider.ExternalContentProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProviderTest {
    private val resolver = RuntimeEnvironment.getApplication().contentResolver

    private fun query(path: String): List<String>? =
        resolver.query(Uri.parse("content://com.pay.vpremium.vprovider/$path"), null, null, null, null)?.use { c: Cursor ->
            c.moveToFirst()
            (0 until c.columnCount).map { c.getColumnName(it) + "=" + c.getString(it) }
        }

    @Before fun begin() = HomeEnv.begin()
    @After fun end() = HomeEnv.end()

    @Test
    fun providerAnswersStoredPurchaseThenBillingPurchases() {
        var notified = false
        // Billing setup is expected to notify observers of /query, and this observer records that
        // by setting notified.
        resolver.registerContentObserver(Uri.parse("content://com.pay.vpremium.vprovider/query"), false,
            object : ContentObserver(null) { override fun onChange(selfChange: Boolean) { notified = true } })
        // An empty store answers check with status=nodata.
        assertEquals("status=nodata", query("check")!![0])

        val purchase = HomeEnv.store("GPA.7", "vp_year")
        val stored = listOf("status=normal", "pkg_name=com.pay.vpremium", "order_id=GPA.7", "product_id=vp_year",
            "purchase_token=tok-GPA.7", "sku_type=subs", "mid=vpremium")
        // After the insert, check answers with the stored row, with sku_type subs and mid
        // vpremium.
        assertEquals(stored, query("check"))

        HomeEnv.waitUntil("billing setup to notify /query") { notified }
        // Once setup has notified, the manager's state is 1 and check gives no cursor. query then
        // answers from BillingClient's purchases, and an unknown path gives null.
        assertEquals(1, BillingManagerImpl.getInstance().getState())
        assertNull(query("check"))
        BillingClient.addPurchase("subs", purchase)
        assertEquals(stored, query("query"))
        assertNull(query("other"))
    }

    @Test
    fun billingPurchasesAnswerInAppFirstElseTheNewestSubscription() {
        // p builds unsigned purchases holding only an order, a product and a time. row reads
        // columns 2 and 5 of the first row, which the asserts show are the order id and the SKU
        // type.
        fun p(order: String, sku: String, time: Int) = Purchase("""{"orderId":"$order","productId":"$sku","purchaseTime":$time}""", "")
        fun row(vararg list: Purchase) = ExternalContentProvider().buildPurchaseCursor(list.toList())!!.use { it.moveToFirst(); it.getString(2) + "/" + it.getString(5) }
        // Without in-app products, the subscription with the latest purchaseTime wins: s2 at 9
        // beats 4 and 1. When in-app products exist, i1 is chosen over both the newer i2 and the
        // subscription.
        assertEquals("s2/subs", row(p("s1", "vp_month", 1), p("s2", "vp_year", 9), p("s3", "vp_month", 4)))
        assertEquals("i1/inapp", row(p("s2", "vp_year", 9), p("i1", "vp_once_life", 1), p("i2", "vp_once_x", 5)))
    }
}
