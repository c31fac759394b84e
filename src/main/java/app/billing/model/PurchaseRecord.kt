package app.billing.model

import app.billing.common.Helpers
import com.android.billingclient.api.Purchase
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class PurchaseRecord {
    @SerializedName("kind")
    var kind: String? = null
    @SerializedName(value = "orderId")
    var orderId: String? = null
    @SerializedName(value = "developerPayload")
    var developerPayload: String? = null
    @SerializedName(value = "obfuscatedExternalAccountId")
    var obfuscatedAccountId: String? = null
    @SerializedName(value = "obfuscatedExternalProfileId")
    var obfuscatedProfileId: Int = 0
    @SerializedName(value = "purchaseTimeMillis")
    var purchaseTimeMillis: Long = 0
    @SerializedName(value = "consumptionState")
    var consumptionState: Int = 0

    @SerializedName(value = "startTimeMillis")
    var startTimeMillis: Long = 0

    @SerializedName(value = "expiryTimeMillis")
    var expiryTimeMillis: Long = 0

    @SerializedName(value = "cancelReason")
    var cancelReason: Int = 0

    @SerializedName(value = "timeRemain")
    var timeRemain: Int = 0

    var token: String? = null
    var signature: String? = null
    @SerializedName(value = "error_code")
    var errorCode: Int = -1
    @SerializedName(value = "purchaseType")
    var purchaseType: Int = -1
    @SerializedName(value = "acknowledgementState")
    var acknowledgementState: Int = -1
    /**
     * The initializer gives true, while parse uses false when the key is missing, so the value for
     * an absent key depends on how the record was built.
     */
    @SerializedName(value = "expired")
    var expired: Boolean = true
    @SerializedName("purchaseState")
    var purchaseState: Int = -1

    @SerializedName(value = "paymentState")
    var paymentState: Int = -1

    companion object {
        fun parse(purchase: Purchase, record: JsonObject): PurchaseRecord {
            val pur = PurchaseRecord()
            // has only checks that the key exists, and a key present with a JSON null or a
            // non-primitive value makes Gson's asString, asInt, asLong or asBoolean throw out of
            // parse. Absent string keys become "" rather than null.
            pur.kind = if (record.has("kind")) record["kind"].asString else ""
            pur.orderId = if (record.has("orderId")) record["orderId"].asString else ""
            pur.purchaseType = if (record.has("purchaseType")) record["purchaseType"].asInt else -1
            pur.developerPayload = if (record.has("developerPayload")) record["developerPayload"].asString else ""
            pur.acknowledgementState = if (record.has("acknowledgementState")) record["acknowledgementState"].asInt else -1
            // accountIdentifiers is nullable, so both ids can be absent: the account id stays null
            // and the profile id gets the fallback 0 passed to parseIntOrDefault.
            pur.obfuscatedAccountId = purchase.accountIdentifiers?.obfuscatedAccountId
            pur.obfuscatedProfileId = Helpers.parseIntOrDefault(purchase.accountIdentifiers?.obfuscatedProfileId, 0)
            pur.expired = if (record.has("expired")) {
                record["expired"].asBoolean
            } else {
                false
            }
            pur.purchaseTimeMillis = if (record.has("purchaseTimeMillis")) record["purchaseTimeMillis"].asLong else 0
            pur.purchaseState = if (record.has("purchaseState")) record["purchaseState"].asInt else -1
            // consumptionState, cancelReason and timeRemain fall back to 0 rather than -1,
            // matching their field initializers, as do the millisecond fields.
            pur.consumptionState = if (record.has("consumptionState")) record["consumptionState"].asInt else 0
            pur.paymentState = if (record.has("paymentState")) record["paymentState"].asInt else -1
            pur.startTimeMillis = if (record.has("startTimeMillis")) record["startTimeMillis"].asLong else 0
            pur.expiryTimeMillis = if (record.has("expiryTimeMillis")) record["expiryTimeMillis"].asLong else 0
            pur.cancelReason = if (record.has("cancelReason")) record["cancelReason"].asInt else 0
            pur.timeRemain = if (record.has("timeRemain")) record["timeRemain"].asInt else 0
            return pur
        }
    }
}
