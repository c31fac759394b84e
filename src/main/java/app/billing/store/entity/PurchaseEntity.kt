/*
 * Room row for the vpurchase table, keyed by order id, that joins a Play Billing Purchase with a
 * server-side PurchaseRecord. fromPurchase copies the client purchase fields and the record's
 * states and times into one entity for the purchase DAO to store.
 */
package app.billing.store.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.billing.model.PurchaseRecord
import com.android.billingclient.api.Purchase

@Entity(tableName = "vpurchase")
class PurchaseEntity {

    /**
     * Primary key taken from purchase.orderId, so two purchases with the same order id map to the
     * same row.
     */
    @ColumnInfo(name = "order_id")
    @PrimaryKey
    var orderId: String? = null

    @ColumnInfo(name = "account_id")
    var accountId: String? = null

    @ColumnInfo(name = "profile_id")
    var profileId: String? = null

    @ColumnInfo(name = "payload")
    var payload: String? = null

    @ColumnInfo(name = "acknowledged")
    var acknowledged = false

    @ColumnInfo(name = "autoRenewing")
    var autoRenewing = false

    @ColumnInfo(name = "original_json")
    var originalJson: String? = null

    @ColumnInfo(name = "pkg_name")
    var packageName: String? = null

    /**
     * Client-side state from Purchase.purchaseState; serverPurchaseState keeps the record's own
     * value apart from it.
     */
    @ColumnInfo(name = "state")
    var state = 0

    /**
     * Purchase time reported by the client, while purchaseTimeMillis holds the time from the
     * record.
     */
    @ColumnInfo(name = "time")
    var time: Long = 0L

    @ColumnInfo(name = "token")
    var token: String? = null

    @ColumnInfo(name = "signature")
    var signature: String? = null

    @ColumnInfo(name = "sku")
    var sku: String? = null

    @ColumnInfo(name = "sku_type")
    var skuType: String? = null

    /**
     * This field and those below it come from PurchaseRecord, not from the Play Billing Purchase.
     */
    @ColumnInfo(name = "server_purchase_state")
    var serverPurchaseState: Int = 0

    @ColumnInfo(name = "purchase_time_millis")
    var purchaseTimeMillis: Long = 0L

    @ColumnInfo(name = "consumption_state")
    var consumptionState: Int = 0

    @ColumnInfo(name = "paymentState")
    var paymentState: Int = 0

    @ColumnInfo(name = "start_time_millis")
    var startTimeMillis: Long = 0L

    /**
     * Copied unchanged from the record, so it stays 0 when the record carries 0.
     */
    @ColumnInfo(name = "expiry_time_millis")
    var expiryTimeMillis: Long = 0L

    companion object {

        fun fromPurchase(purchase: Purchase, purchaseRecord: PurchaseRecord): PurchaseEntity {
            // Each field is set exactly once from either the purchase or the record, and nothing
            // is derived or combined except acknowledged.
            return PurchaseEntity().apply {
                orderId = purchase.orderId
                // If purchase.accountIdentifiers is null, both the account id and the profile id stay null.
                accountId = purchase.accountIdentifiers?.obfuscatedAccountId
                profileId = purchase.accountIdentifiers?.obfuscatedProfileId
                payload = purchase.developerPayload
                // Only an acknowledgementState of exactly 1 counts as acknowledged; 0 or any other
                // value gives false.
                acknowledged = purchaseRecord.acknowledgementState == 1
                time = purchase.purchaseTime
                originalJson = purchase.originalJson
                packageName = purchase.packageName
                state = purchase.purchaseState
                // Taken from the client purchase, not from the server record.
                autoRenewing = purchase.isAutoRenewing
                token = purchase.purchaseToken
                signature = purchase.signature
                sku = purchaseRecord.token
                skuType = purchaseRecord.signature
                serverPurchaseState = purchaseRecord.purchaseState
                purchaseTimeMillis = purchaseRecord.purchaseTimeMillis
                consumptionState = purchaseRecord.consumptionState
                paymentState = purchaseRecord.paymentState
                startTimeMillis = purchaseRecord.startTimeMillis
                expiryTimeMillis = purchaseRecord.expiryTimeMillis
            }
        }
    }
}
