/*
 * Serves string values for one section and function pair from its JSON object. Each key that is
 * found is wrapped in a JsonConfigValue and cached. A null element is logged at construction and
 * makes every lookup miss, so getString returns the caller's default.
 */
package app.config

import app.prefs.ConfigValue
import app.prefs.StringStore
import app.core.log.Logger
import com.google.gson.JsonElement
import java.util.concurrent.ConcurrentHashMap

class RemoteConfigSection(
    sectionKey: String,
    functionKey: String,
    private val remoteJsonElement: JsonElement?
) : StringStore {

    private val valueCache: ConcurrentHashMap<String, ConfigValue> by lazy {
        ConcurrentHashMap<String, ConfigValue>()
    }

    init {
        if (remoteJsonElement == null) {
            Logger.info(
                "config",
                "sectionKey=${sectionKey}, functionKey=${functionKey}, " +
                    "remoteJsonElement is empty!"
            )
        }
    }

    /**
     * Cache hits are served without locking, and misses are resolved under the map's monitor.
     * Missing keys are never cached, so each repeated miss checks the JSON again and logs another
     * warning.
     */
    fun getConfigValue(key: String): ConfigValue? {
        return if (valueCache.containsKey(key)) {
            valueCache[key]
        } else {
            synchronized(valueCache) {
                if (remoteJsonElement != null && remoteJsonElement.isJsonObject
                    && remoteJsonElement.asJsonObject.has(key)
                ) {
                    JsonConfigValue(remoteJsonElement.asJsonObject.get(key)).also {
                        valueCache[key] = it
                    }
                } else {
                    Logger.warn("config", "get value error, can not find the value by key!")
                    null
                }
            }
        }
    }

    override fun getString(key: String, defaultValue: String): String =
            getConfigValue(key)?.asString() ?: defaultValue
}
