/*
 * Unit-tests the billing rules with hand-built inputs. ProductDetails pairs SKU details with
 * product items and their discount SKUs. BillingManagerImpl splits product ids by SKU type.
 * PurchaseRecord.parse fills each field from a JSON object or falls back to a default.
 * SignatureVerifier refuses data that does not verify. sku() and item() build the minimal
 * SkuDetails JSON and ProductItem each case needs, and HomeEnv.purchase supplies a Purchase whose
 * signature the verifier rejects.
 */
package com.pay.vpremium

import app.billing.gp.SignatureVerifier
import app.billing.model.ProductDetails
import app.billing.model.ProductItem
import app.billing.model.PurchaseRecord
import app.billing.util.BillingManagerImpl
import com.android.billingclient.api.SkuDetails
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingRulesTest {
    private fun sku(id: String, price: String) = SkuDetails("""{"productId":"$id","type":"subs","price":"$price"}""")
    private fun item(id: String, duration: String, discount: String = "") =
        ProductItem().apply { productId = id; this.duration = duration; this.discount = discount }

    @Test
    fun discountSkusPairWithTheOriginalTheyContain() {
        // The result follows the item list's order: vp_month first, then DISCOUNT_VP_YEAR. The
        // asserts show the discounted entry taking its original price, $39, from vp_year, whose id
        // appears upper-cased inside DISCOUNT_VP_YEAR. discount_other matches no item and gets no
        // entry.
        val details = ProductDetails.buildProductDetails(
            listOf(sku("vp_month", "$4"), sku("DISCOUNT_VP_YEAR", "$19"), sku("vp_year", "$39"), sku("discount_other", "$1")),
            listOf(item("DISCOUNT_VP_YEAR", "yearly", "50% off"), item("vp_month", "monthly")))
        assertEquals(listOf("vp_month", "DISCOUNT_VP_YEAR"), details.map { it.getSku() })
        val year = details[1]
        assertEquals(listOf("$19", "$39", "50% off"), listOf(year.getPrice(), year.getOriginalPrice(), year.getDiscountInfo()))
        assertFalse(details[0].hasDiscount())
        assertEquals("$4", details[0].getPrice())
        // An item without matching SKU details yields no entry, so an empty catalogue gives an
        // empty list.
        assertEquals(0, ProductDetails.buildProductDetails(emptyList(), listOf(item("vp_month", "monthly"))).size)
    }

    @Test
    fun lifetimeProductsAreInAppAndTheRestSubscriptions() {
        // Only life_time goes to inapp. monthly and yearly go to subs and keep their input order,
        // a then c.
        val map = BillingManagerImpl.getInstance().buildSkuMap(
            mutableListOf(item("a", "monthly"), item("b", "life_time"), item("c", "yearly")))
        assertEquals(mapOf("subs" to listOf("a", "c"), "inapp" to listOf("b")), map)
        // A null item list gives an empty map, not an exception.
        assertEquals(emptyMap<String, List<String>>(), BillingManagerImpl.getInstance().buildSkuMap(null))
    }

    @Test
    fun purchaseRecordFallsBackPerField() {
        val record = PurchaseRecord.parse(HomeEnv.purchase("o1", "vp_month"), JsonObject())
        assertEquals(listOf<Any?>("", "", -1, -1, 0L, false, 0, -1, 12),
            listOf(record.kind, record.orderId, record.purchaseState, record.paymentState, record.expiryTimeMillis,
                record.expired, record.timeRemain, record.errorCode, record.obfuscatedProfileId))
        // Fields present in the object win one by one, while token stays null because neither
        // source sets it.
        val full = JsonObject().apply { addProperty("orderId", "GPA.1"); addProperty("expired", true); addProperty("timeRemain", 7) }
        val parsed = PurchaseRecord.parse(HomeEnv.purchase("o1", "vp_month"), full)
        assertEquals(listOf<Any?>("GPA.1", true, 7, null), listOf(parsed.orderId, parsed.expired, parsed.timeRemain, parsed.token))
    }

    @Test
    fun signatureVerifierRefusesEmptyAndBadSignatures() {
        // Four inputs all give false rather than an exception: empty data, an empty signature, a
        // Base64 signature that does not match, and text that is not Base64.
        assertFalse(SignatureVerifier.verifySignedData("", "c2ln"))
        assertFalse(SignatureVerifier.verifySignedData("{}", ""))
        assertFalse(SignatureVerifier.verifySignedData("{}", "bm90IGEgc2lnbmF0dXJl"))
        assertFalse(SignatureVerifier.verifySignedData("{}", "***"))
        // verifyPurchase is false on HomeEnv's Purchase, which the home tests rely on for their
        // rejected-purchase case.
        assertFalse(SignatureVerifier.verifyPurchase(HomeEnv.purchase("o1", "vp_month")))
    }
}
