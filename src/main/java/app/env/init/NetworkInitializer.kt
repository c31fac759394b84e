/*
 * Builds the network config for the "vpremium" segment with an error reporter, a public parameter
 * provider and cache-filter parameter names. It then passes that config to the
 * NetworkReporterService that ServiceLocator returns.
 */
package app.env.init

import app.billing.api.PublicParamProvider
import app.core.ServiceLocator
import app.env.ErrorReporter
import app.network.NetworkReporterService
import com.pay.feature.network.publish.config.AppNetConfig

/**
 * Sets up the network reporter/SDK chain.
 */
object NetworkInitializer {

    fun initNetwork() {
        val segment = "vpremium"
        // Parameter names handed to the cache filter.
        val cacheFilterParams = listOf("uuid", "sign", "network_type")

        val config = AppNetConfig.Builder(segment)
            .configCrashReporter(ErrorReporter())
            .configParamProvider(PublicParamProvider())
            .configCacheFilterParams(cacheFilterParams)
            .build()

        ServiceLocator.get(
            NetworkReporterService::class.java
        ).init(config)
    }
}
