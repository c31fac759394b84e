/*
 * Lazily builds one NetworkApi service against the "app_host" URL from EndpointConfig and hands it
 * out through a companion-held instance, so callers only use ApiClient.getService(), which builds
 * the service on first use.
 */
package app.billing.api

import app.network.http.client.ServiceBuilder

class ApiClient private constructor() {

    private var service: NetworkApi? = null

    fun initService() {
        if (service == null) {
            val builder = ServiceBuilder(EndpointConfig.instance.getUrl("app_host"))
            builder.setDebug(true)
            service = builder.create(NetworkApi::class.java)
        }
    }

    fun getService(): NetworkApi {
        initService()
        return service!!
    }

    companion object {

        private val instance = ApiClient()

        fun getService(): NetworkApi {
            return instance.getService()
        }
    }
}
