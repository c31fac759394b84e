/*
 * Room row for the vsku table, keyed by SKU id, holding a snapshot of SkuDetails; fromSkuDetails
 * copies its id, type, title, description and both current and original prices.
 */
package app.billing.store.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.android.billingclient.api.SkuDetails

@Entity(tableName = "vsku")
class SkuEntity {

    /**
     * Primary key, so a second SkuDetails with the same sku maps to the same row.
     */
    @ColumnInfo(name = "sku")
    @PrimaryKey
    var sku: String? = null

    @ColumnInfo(name = "sku_type")
    var skuType: String? = null

    /**
     * Display string as SkuDetails formats it, kept apart from the numeric micros value.
     */
    @ColumnInfo(name = "price")
    var price: String? = null

    /**
     * Price in micro-units, e.g. 1990000 stands for 1.99 in priceCurrencyCode.
     */
    @ColumnInfo(name = "price_amount_micros")
    var priceAmountMicros: Long = 0L

    @ColumnInfo(name = "price_currency_code")
    var priceCurrencyCode: String? = null

    @ColumnInfo(name = "original_price")
    var originalPrice: String? = null

    @ColumnInfo(name = "original_price_micros")
    var originalPriceMicros: Long = 0L

    @ColumnInfo(name = "title")
    var title: String? = null

    @ColumnInfo(name = "description")
    var description: String? = null

    companion object {

        fun fromSkuDetails(skuDetails: SkuDetails): SkuEntity {
            return SkuEntity().apply {
                sku = skuDetails.sku
                skuType = skuDetails.type
                title = skuDetails.title
                description = skuDetails.description

                // Original price fields are stored next to the current ones, so both are kept in
                // each row.
                originalPrice = skuDetails.originalPrice
                originalPriceMicros = skuDetails.originalPriceAmountMicros
                priceAmountMicros = skuDetails.priceAmountMicros

                price = skuDetails.price
                priceCurrencyCode = skuDetails.priceCurrencyCode
            }
        }
    }
}
