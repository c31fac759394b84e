/*
 * Keeps remote configuration as section name to function name to raw JSON, and hands out cached
 * RemoteConfigSection objects built from it. applyConfig parses new data under a lock and records
 * every function that was added, changed by its "utime", or removed. It then replaces the incoming
 * sections, drops the cached sections, marks the config ready and posts a notifier to the main
 * thread for fetch and function listeners. Readers block on a ConditionVariable until markReady
 * runs, either from a parsed config or from notifyFetchFailure, so one of these must happen before
 * getSection can return.
 */
package app.config

import android.annotation.SuppressLint
import android.os.ConditionVariable
import app.prefs.ConfigClient
import app.prefs.FetchListener
import app.prefs.FunctionUpdateListener
import app.core.StatisticsProxy
import app.core.log.Logger
import app.threads.ThreadManager
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.io.File

object ConfigManager {
    /**
     * Volatile so that threads checking it outside the lock see the write made by markReady.
     */
    @Volatile
    var ready = false
        private set
    /**
     * Opened once in markReady and never closed, so every later block() returns at once.
     */
    private val readyCondition = ConditionVariable()
    private val gson = Gson()
    /**
     * Guards remoteConfig and sections. getSection, applyConfig and clearCache all take it.
     */
    private val lock = Object()
    private val remoteConfig = HashMap<String, Map<String, JsonElement>>()
    /**
     * Holds one cached RemoteConfigSection per section and function. It is emptied on every
     * applied config so that stale JSON is not served.
     */
    private val sections = HashMap<String, HashMap<String, RemoteConfigSection>>()

    private var lastSection = ""
    private var cacheFile: File? = null
    private var backupFile: File? = null
    private var currentSection: ConfigStringValue? = null

    @SuppressLint("StaticFieldLeak")
    var updateListener: ConfigClient? = null

    private val fetchListeners: ArrayList<FetchListener> by lazy { arrayListOf<FetchListener>() }

    /**
     * Waits for ready first. With no current section, the updateListener is asked to prepare, or
     * with none, fetch listeners are told of failure on the main thread.
     */
    fun ensureReady() {
        if (!ready) {
            readyCondition.block()
        }
        if (currentSection != null) {
            return
        }
        if (updateListener != null) {
            updateListener!!.prepare()
        } else {
            notifyFetchFailure()
        }
    }

    /**
     * Waits for ready, then under the lock returns the cached section, creating the inner map and
     * the section on first use. An unknown section or function yields a section with null JSON,
     * whose reads fall back to defaults. Two calls with the same keys return the same instance
     * until the next applyConfig clears the cache.
     */
    fun getSection(sectionKey: String, functionKey: String): RemoteConfigSection {
        if (!ready) {
            readyCondition.block()
        }
        synchronized(lock) {
            val sectionCache = this.sections[sectionKey] ?: kotlin.run {
                    this.sections[sectionKey] = hashMapOf()
                    this.sections[sectionKey]
                }!!
            return sectionCache[functionKey] ?: kotlin.run {
                val remoteSection = remoteConfig[sectionKey]
                sectionCache[functionKey] = RemoteConfigSection(sectionKey, functionKey, remoteSection?.get(functionKey))
                sectionCache[functionKey]
            }!!
        }
    }

    /**
     * Keyed by the plain concatenation of section and function, for example "net" and "retry" give
     * "netretry".
     */
    private val functionUpdateListeners: HashMap<String, ArrayList<FunctionUpdateListener>> by lazy {
        HashMap<String, ArrayList<FunctionUpdateListener>>()
    }

    /**
     * Runs on the main thread from FetchSucceededNotifier. It iterates a copy of the listeners, so
     * a listener can unregister during its own callback.
     */
    private fun notifyFunctionListeners(sectionKey: String, functionKey: String) {
        val functionListeners = functionUpdateListeners[sectionKey + functionKey]
        if (functionListeners != null) {
            val section = getSection(sectionKey, functionKey)
            for (listener in functionListeners.toList()) {
                listener.onFunctionUpdate(sectionKey, functionKey, section)
            }
        }
    }

    /**
     * Example: an old section {f1 utime 1, f2} and a new one {f1 utime 2, f3} record f1 as
     * changed, f3 as new and f2 as removed. Sections absent from the new data stay in remoteConfig
     * untouched.
     */
    fun applyConfig(data: String) {
        val config = parseConfig(data);
        // The two lists are filled in step, so index i of each list forms one section and function
        // pair.
        val functionNames = ArrayList<String>();
        val sectionNames = ArrayList<String>();
        config.takeUnless { it.isNullOrEmpty() }?.let {
            synchronized(lock) {
                it.forEach { (sectionName, section) ->
                    val oldSection = remoteConfig[sectionName]
                    section.forEach { (name, function) ->
                        if (oldSection == null || isFunctionChanged(oldSection[name], function)) {
                            sectionNames.add(sectionName)
                            functionNames.add(name)
                        }
                    }
                    if (oldSection != null) {
                        oldSection.forEach { (name, _) ->
                            if (section[name] == null) {
                                sectionNames.add(sectionName)
                                functionNames.add(name)
                            }
                        }
                    }
                    remoteConfig[sectionName] = section
                }
                // Without this clear, getSection would keep returning sections built from the old
                // JSON.
                sections.clear()
            }
        }
        // An empty but parsed map still makes the config ready. A null parse leaves ready as it
        // was.
        if (config != null) markReady()
        // Posted even when parsing failed or nothing changed; in that case both lists are empty.
        ThreadManager.postToMain(FetchSucceededNotifier(functionNames, sectionNames))
    }

    /** A parsed config or a failed fetch makes the config ready and releases the waiters. */
    private fun markReady() {
        ready = true
        readyCondition.open()
    }

    fun notifyFetchFailure(){
        markReady()
        ThreadManager.postToMain(FetchFailedNotifier)
    }

    /**
     * If either value is not a JSON object, the function counts as unchanged and a warning is
     * logged. Objects are compared only by utime, so two objects that both lack utime count as
     * equal whatever else differs.
     */
    private fun isFunctionChanged(oldFunction: JsonElement?, newFunction: JsonElement): Boolean {
        return if (oldFunction == null) {
            true
        } else if (!oldFunction.isJsonObject || !newFunction.isJsonObject) {
            Logger.warn("config",
                "oldFunction isJsonObject=${oldFunction.isJsonObject}, newFunction isJsonObject=${newFunction.isJsonObject}")
            false
        } else {
            getUpdateTime(oldFunction) != getUpdateTime(newFunction)
        }
    }


    /**
     * Returns 0 unless the element is an object whose "utime" is a numeric primitive. For example
     * {"utime":"5"} gives 0.
     */
    private fun getUpdateTime(element: JsonElement?): Long {
        return element?.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?.get("utime")
            ?.takeIf { it.isJsonPrimitive }
            ?.takeIf { it.asJsonPrimitive.isNumber }
            ?.asJsonPrimitive?.asLong ?: 0
    }

    /**
     * On malformed JSON it logs, reports the exception text with the raw data as a statistics
     * event, and returns null.
     */
    fun parseConfig(data: String): Map<String, Map<String, JsonElement>>? {
        try {
            return gson.fromJson(data,
                object : TypeToken<Map<String, Map<String, JsonElement>>>() {}.type)
        } catch (e: Exception) {
            Logger.error("config", "gson parse error!", e)
            val reporter = StatisticsProxy.getReporter("config_data_parse_fail")
            reporter.put("reason", e.toString())
            reporter.put("item_name", data)
            reporter.send()
        }
        return null
    }

    /**
     * Empties both maps but leaves ready set, so later getSection calls build sections with null
     * JSON. deleteOnExit only schedules deletion for when the VM exits, and null files are
     * skipped.
     */
    fun clearCache() {
        synchronized(lock) {
            sections.clear()
            remoteConfig.clear()
        }
        backupFile?.deleteOnExit()
        cacheFile?.deleteOnExit()
    }

    private object FetchFailedNotifier : Runnable {
        override fun run() {
            for (it in fetchListeners) {
                it.onFetchFinished(false);
            }
        }
    }

    /**
     * Tells every fetch listener of success first, then notifies the function listeners for each
     * recorded pair in order.
     */
    private class FetchSucceededNotifier(
        val functionNames : List<String>,
        val sectionNames : List<String>
    ) : Runnable {
        override fun run() {
            for (it in fetchListeners.toList()) {
                it.onFetchFinished(true);
            }
            if (functionNames.isNotEmpty()){
                for (i in 0 until sectionNames.size) {
                    notifyFunctionListeners(sectionNames[i], functionNames[i])
                }
            }
        }
    }
}
