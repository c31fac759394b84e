/*
 * Exposes two callback-based BillingClient calls as suspend functions. Each one suspends the
 * caller with suspendCoroutine and resumes it with whatever its listener delivers, so the
 * coroutine waits until the billing library answers.
 */
package app.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Returns the acknowledge listener's BillingResult unchanged. A suspendCoroutine wait cannot be
 * cancelled from outside, so the caller stays suspended until the listener fires.
 */
suspend fun BillingClient.acknowledgePurchase(acknowledgeParams: AcknowledgePurchaseParams): BillingResult =
    suspendCoroutine { continuation ->
        acknowledgePurchase(acknowledgeParams, AcknowledgePurchaseResponseListener { billingResult: BillingResult ->
            continuation.resume(billingResult)
        }
        )
    }

/**
 * A null SKU list from the listener stays null in the result, and the result's list is typed as
 * read-only.
 */
suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    suspendCoroutine { continuation: Continuation<SkuDetailsResult> ->
        querySkuDetailsAsync(params,
            SkuDetailsResponseListener { billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>? ->
                // 因为原来的查询结果不能同时返回两个，封装一下
                continuation.resume(SkuDetailsResult(billingResult, skuDetailsList))
            }
        )
    }
