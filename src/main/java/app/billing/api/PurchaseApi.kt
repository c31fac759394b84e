/*
 * Sends the billing server three requests, for the product list, for one purchase's order details
 * and for a purchase's pay record. Each goes to a URL read from EndpointConfig and is sent with
 * ApiClient's shared service. fetchSkuList and postPayDetail run asynchronously and report through
 * the given Callback, while fetchOrderDetail waits for the answer and returns the Response.
 */
package app.billing.api

import app.billing.model.ProductListResponse
import app.common.env.CommonEnv
import com.android.billingclient.api.Purchase
import com.google.gson.JsonElement
import com.pay.library.base.entity.BaseRequestEntity
import java.io.IOException
import java.util.Locale
import retrofit2.Callback
import retrofit2.Response

object PurchaseApi {

    fun fetchSkuList(callback: Callback<BaseRequestEntity<ProductListResponse?>?>) {
        val url = EndpointConfig.instance.getUrl("url_sku_list")
        // The product list request carries an empty parameter map.
        val params = HashMap<String, String>()
        ApiClient.getService().postProductList(url, params).enqueue(callback)
    }

    /**
     * Uses execute(), so it blocks the calling thread and throws IOException when the network call
     * fails.
     */
    @Throws(IOException::class)
    fun fetchOrderDetail(skuType: String, purchase: Purchase): Response<BaseRequestEntity<JsonElement>> {
        val params = mutableMapOf<String, String>().apply {
            put("package_name", CommonEnv.getContext().packageName)
            put("product_id", purchase.sku)
            put("purchase_token", purchase.purchaseToken)
            // Uppercased with the default locale, e.g. "subs" becomes "SUBS".
            put("sku_type", skuType.uppercase(Locale.getDefault()))
            put("mid", "vpremium")
        }
        return ApiClient.getService().postJson(EndpointConfig.instance.getUrl("url_order_detail"), params)
            .execute()
    }

    fun postPayDetail(skuType: String, purchase: Purchase, duration: Long,
                      callback: Callback<BaseRequestEntity<Any>>) {
        val params = mutableMapOf<String, String>().apply {
            put("order_id", purchase.orderId)
            put("product_id", purchase.sku)
            put("purchase_token", purchase.purchaseToken)
            put("sku_type", skuType.uppercase(Locale.getDefault()))
            // Sent as a decimal string, e.g. 2592000000L becomes "2592000000".
            put("duration", duration.toString())
        }
        ApiClient.getService().postObject(EndpointConfig.instance.getUrl("url_post_pay_detail"), params)
            .enqueue(callback)
    }
}
