/*
 * Maps string keys to hosts, paths and full request URLs, filled once by the companion's init
 * blocks; getUrl is what ApiClient and PurchaseApi call to find where each request goes.
 */
package app.billing.api

class EndpointConfig {

    fun getUrl(key: String): String {
        // Throws NullPointerException for an absent key, e.g. getUrl("missing"), with no fallback
        // to any other map.
        return prodUrls[key]!!
    }

    companion object {

        @JvmField val instance = EndpointConfig()

        private val prodUrls: MutableMap<String, String> = HashMap()

        // Test endpoints; lookups only read the production map.
        private val testUrls: MutableMap<String, String> = HashMap()

        init {
            prodUrls["app_host"] = "https://api.app-host.example"
            // Path keys hold only a path without a host, unlike the url_ keys, which are complete
            // URLs.
            prodUrls["path_getdid"] = "/api/dev/device/get_did2"
            prodUrls["path_signin"] = "/api/dev/device/signin2"
            prodUrls["path_install"] = "/api/dev/device/install2"

            prodUrls["log_host"] = "https://l.app-host.example"
            prodUrls["path_log"] = "/api/log/addlogs"
            prodUrls["url_order_detail"] = "https://api.pay-host.example/api/pay/pay/get_google_play_order"
            // Built from the "app_host" entry set above, so the order of these assignments
            // matters: if this ran first, the concatenation would read null and give
            // "null/api/accounts/vip/products".
            prodUrls["url_sku_list"] = prodUrls["app_host"] + "/api/accounts/vip/products"
            prodUrls["url_post_pay_detail"] = prodUrls["app_host"] + "/api/accounts/gp_vip_info/write_down"
        }

        init {
            testUrls["app_host"] = "https://test-api.app-host.example"
            testUrls["path_getdid"] = "/api/dev/device/get_did2"
            testUrls["path_signin"] = "/api/dev/device/signin2"
            testUrls["path_install"] = "/api/dev/device/install2"

            testUrls["log_host"] = "https://l.app-host.example"
            testUrls["path_log"] = "/api/log/addlogs"
            testUrls["url_order_detail"] = "http://203.0.113.10:6006/pay/get_google_play_order"
            testUrls["url_sku_list"] = "http://203.0.113.10:8009/api/accounts/vip/products/"
            testUrls["url_post_pay_detail"] = "http://203.0.113.10:8009/api/accounts/gp_vip_info/write_down/"
        }
    }
}
