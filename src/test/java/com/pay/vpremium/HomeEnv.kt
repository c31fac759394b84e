/*
 * Shared setup for the home, provider and launcher tests, kept in one object so the server handle
 * lives across calls. begin() and end() bracket each test, so every activity starts with no
 * reachable server, no catalogue and an empty purchase table. serve() and fillCatalogue() are
 * separate so a test can start the app with either one missing. waitUntil drives Robolectric's
 * paused main looper while it polls.
 */
package com.pay.vpremium

import android.os.Looper
import app.billing.model.PurchaseRecord
import app.billing.store.VPremiumStore
import app.billing.store.entity.PurchaseEntity
import app.billing.util.BillingManagerImpl
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.gson.JsonObject
import org.json.JSONArray
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import pay.premium.ui.PremiumProductView
import stubserver.StandInServer
import java.io.File

/** The host's part for the home tests and the launcher: stand-in server, billing catalogue, clean state. */
object HomeEnv {
    /**
     * Null until serve(). end() stops the server and nulls it, so a later serve() starts a fresh
     * one.
     */
    private var server: StandInServer? = null

    /** Starts the stand-in server with the products file and points app.server at it. */
    fun serve() {
        server = StandInServer(File("src/test/resources/home/products.json"))
        System.setProperty("app.server", server!!.start())
    }

    /** The test's own call that fills the billing catalogue. */
    fun fillCatalogue() {
        val skus = JSONArray(File("src/test/resources/home/skus.json").readText())
        for (i in 0 until skus.length()) BillingClient.addSkuDetails(SkuDetails(skus.getJSONObject(i).toString()))
    }

    /**
     * Every Purchase carries the same signature, which SignatureVerifier rejects. The token is
     * tok- plus the order id, which ProviderTest expects back as purchase_token.
     */
    fun purchase(order: String, sku: String) = Purchase(
        """{"orderId":"$order","packageName":"com.pay.vpremium","productId":"$sku","purchaseTime":5,"purchaseState":0,"purchaseToken":"tok-$order","obfuscatedProfileId":"12"}""",
        "bm90IGEgc2lnbmF0dXJl")

    /** A test's own insert of a stored purchase, as the purchase check stores a verified one. */
    fun store(order: String, sku: String): Purchase {
        val purchase = purchase(order, sku)
        val record = PurchaseRecord.parse(purchase, JsonObject().apply { addProperty("orderId", order) })
        record.token = purchase.sku
        record.signature = "subs"
        VPremiumStore.Instance.purchaseDao.insertPurchase(PurchaseEntity.fromPurchase(purchase, record))
        return purchase
    }

    /** Nothing reachable but a closed port of 127.0.0.1 until serve(); an empty store. */
    fun begin() {
        System.setProperty("app.server", "http://127.0.0.1:1")
        VPremiumStore.Instance.purchaseDao.clear()
    }

    /** Back to a fresh billing manager, stand-in and product list for the next app start. */
    fun end() {
        server?.stop()
        server = null
        System.setProperty("app.server", "http://127.0.0.1:1")
        BillingClient.reset()
        // The singleton is cleared by reflection on its static instance field, so the next
        // getInstance() builds a new manager against the reset BillingClient.
        BillingManagerImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        PremiumProductView.clearAll()
    }

    /**
     * Polls cond up to seconds*40 times, 25 ms apart, so the default 10 seconds gives 400 tries.
     * Each try first runs every queued main-looper task, because posted results are never
     * delivered otherwise. When the tries run out, the test fails with the given label.
     */
    fun waitUntil(what: String, seconds: Int = 10, cond: () -> Boolean) {
        repeat(seconds * 40) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(25)
        }
        fail("timed out waiting for $what")
    }
}
