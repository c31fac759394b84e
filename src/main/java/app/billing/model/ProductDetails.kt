/*
 * Pairs each store SKU with an optional discounted counterpart and a matching ProductItem offer,
 * then exposes the price and SKU of whichever variant applies. buildProductDetails is the entry
 * point: it splits SKUs by a "discount_" prefix, links each original to a discount whose id
 * contains it, and looks up the offer by the chosen SKU id. The getters prefer the discount
 * details whenever one was linked.
 */
package app.billing.model

import com.android.billingclient.api.SkuDetails

class ProductDetails {
    var originalDetails: SkuDetails? = null
    var discountDetails: SkuDetails? = null
    var offer: ProductItem? = null

    fun getDiscountInfo(): String? {
        return offer?.discount
    }
    fun getOriginalPrice(): String? {
        return originalDetails?.price
    }
    /**
     * hasDiscount only checks that discountDetails is set, so with a discount linked the
     * discounted price is returned, while getOriginalPrice still gives the undiscounted one.
     */
    fun getPrice(): String? {
        return if (hasDiscount()) discountDetails?.price else originalDetails?.price
    }

    fun getSku(): String? {
        return if (hasDiscount()) discountDetails?.sku else originalDetails?.sku
    }

    fun getActiveDetails(): SkuDetails? {
        return (discountDetails ?: originalDetails)
    }

    fun hasDiscount(): Boolean {
        return discountDetails != null
    }

    companion object {
        fun buildProductDetails(
            skuList: List<SkuDetails>,
            productList: List<ProductItem>
        ): List<ProductDetails> {
            // An empty productList is accepted and just leaves every offer null.
            if (skuList.isEmpty()) return ArrayList()

            // The prefix test ignores case, so "Discount_x" counts as a discount SKU, and discount
            // SKUs never get an entry of their own.
            val discountList = skuList.filter {
                it.sku.startsWith("discount_", true)
            }

            val originalList = skuList.filter {
                !it.sku.startsWith("discount_", true)
            }

            val productDetails = ArrayList<ProductDetails>()
            originalList.forEach { skuDetail ->
                val discount = findDiscount(skuDetail, discountList)
                val details = ProductDetails().apply {
                    originalDetails = skuDetail
                    // The offer is keyed by the discount SKU when one matched. For example,
                    // original "pro_month" with discount "discount_pro_month" looks up
                    // "discount_pro_month" in productList, not "pro_month".
                    offer = findOffer(discount?.sku ?: skuDetail.sku, productList)

                    if (discount != null) {
                        discountDetails = discount
                    }
                }
                productDetails.add(details)
            }

            return productDetails
        }

        // A discount SKU matches when its id contains the original SKU id, ignoring case.
        fun findDiscount(sku: SkuDetails, discountList: List<SkuDetails>): SkuDetails? {
            // Matching is by substring and the first hit in list order wins, so for original "pro"
            // both "discount_pro" and "discount_pro_month" match and whichever comes first is
            // used.
            for (discount in discountList) {
                if (discount.sku.contains(sku.sku, true)) {
                    return discount
                }
            }

            return null
        }

        fun findOffer(skuId: String, productList: List<ProductItem>): ProductItem? {
            // The comparison is exact and case-sensitive, unlike the SKU matching above, and no
            // match gives null.
            productList.forEach { product ->
                if (skuId == product.productId) {
                    return product
                }
            }

            return null
        }
    }
}
