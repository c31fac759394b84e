package app.billing

import app.billing.BillingResult
import app.billing.SkuDetails

/**
 * Holds both callback values; skuDetailsList stays null when the callback passes null.
 */
data class SkuDetailsResult(
    val billingResult: BillingResult,
    val skuDetailsList: List<SkuDetails>?
)
