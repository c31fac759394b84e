/*
 * Configures the statistics service with a log host and path looked up from EndpointConfig. It
 * also hands out reporters for each action code through StatisticsProxy.
 */
package app.env.init

import app.billing.api.EndpointConfig
import app.core.ServiceLocator
import app.core.StatisticsProxy
import app.core.api.AnalyticsEvent
import app.statistics.StatisticsConfig
import app.statistics.StatisticsService

/**
 * Prepares analytics/statistics service.
 */
object StatisticsInitializer {

    @JvmStatic fun initStatistics() {
        // The built config has enabled set to false.
        val config = StatisticsConfig.Builder()
            .setLogHost(EndpointConfig.instance.getUrl("log_host"))
            .setLogPath(EndpointConfig.instance.getUrl("path_log"))
            .setEnabled(false)
            .build()

        ServiceLocator.get(StatisticsService::class.java).init(config)
    }

    /**
     * Returns the statistics reporter for the given action code.
     */
    @JvmStatic
    fun getReporter(code: String): AnalyticsEvent {
        // Delegates directly, with no caching or validation here.
        return StatisticsProxy.getReporter(code)
    }
}
