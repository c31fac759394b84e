package app.update.config

import android.annotation.SuppressLint
import android.database.ContentObserver
import android.net.Uri
import app.common.env.CommonEnv
import app.config.ConfigHolder
import app.config.ConfigManager
import app.config.ConfigUtils
import app.core.log.Logger
import app.prefs.ConfigClient
import app.threads.ThreadManager
import java.io.File

/**
 * Facade for the remote-config update subsystem: holds the config client,
 * cache file location, and the content-observer that reacts to config updates.
 */
object UpdateConfig {

    @SuppressLint("StaticFieldLeak")
    @JvmStatic var updateClient: ConfigClient? = null
    @JvmStatic var cacheFile: File? = null
    @JvmStatic var initialized = false
    @JvmStatic var configHolder: ConfigHolder? = null

    // ---- URIs (lazily resolved from the base) ----
    private val fetchUpdateUri by lazy { contentUri("fetch_update") }
    /**
     * Each URI is built on first use through contentUri, which dereferences updateClient with !!,
     * so updateClient must be set before any of these URIs is read.
     */
    private val updateSuccUri by lazy { contentUri("update_succ") }
    private val updateFailUri by lazy { contentUri("update_fail") }
    private val resetConfigUri by lazy { contentUri("reset_config") }
    var changeObserver: ContentObserver = UriChangeObserver()

    /** Idempotent initializer: creates the config holder and loads the client. */
    @JvmStatic
    fun init() {
        // Repeat calls return here, since the flag is set before any loading starts.
        if (initialized) return
        initialized = true

        configHolder = ConfigHolder()
        val client = updateClient
        // If updateClient is still null, nothing is loaded, and a later init call will not retry
        // because initialized is already true.
        if (client != null && configHolder != null) {
            client.load()
            CommonEnv.getContext().contentResolver.registerContentObserver(contentUri(""), true, changeObserver)
        }
    }

    // ---- URI helpers ----

    private fun contentUri(suffix: String): Uri {
        if (updateClient == null) {
            ConfigUtils.debugAssert(true, "please call init first!")
        }
        return Uri.parse("content://" + updateClient!!.baseUri() + "/" + suffix)
    }

    /**
     * Observer listening to specific content URIs:
     *  - update_succ → reload config file from cache
     *  - update_fail → notify fetch failure
     *  - reset_config → clear cache
     */
    class UriChangeObserver : ContentObserver(ConfigUtils.mainHandler()) {

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            // Changes reported by this observer itself are ignored; only notifications from
            // elsewhere act.
            if (selfChange) return
            Logger.info("config", "uri = $uri selfChange = $selfChange")
            // Any other URI, including fetch_update, falls through and does nothing.
            when (uri) {
                // Reading the cache file is handed to ThreadManager.execute instead of running on the main
                // handler that delivers onChange.
                updateSuccUri -> ThreadManager.execute(ConfigFileReader)
                updateFailUri -> ConfigManager.notifyFetchFailure()
                resetConfigUri -> ConfigManager.clearCache()
            }
        }

        /** Reads the cached config file and applies it to {@link ConfigManager}. */
        object ConfigFileReader : Runnable {
            override fun run() {
                // With no cacheFile or a null read, the current config stays as it is.
                val text = cacheFile?.let { ConfigUtils.readFile(it) }
                if (text != null) ConfigManager.applyConfig(text)
            }
        }
    }
}
