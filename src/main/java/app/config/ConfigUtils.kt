/*
 * Gives remote-config code a logging assertion that throws only in debug builds, one shared
 * main-thread Handler, and a file read that returns null on any failure.
 */
package app.config

import android.os.Handler
import android.os.Looper
import app.common.env.CommonEnv
import app.core.log.Logger
import java.io.File

/** Helpers of the remote-config update: assertions, the main handler and reading the cache file. */
object ConfigUtils {
    /**
     * Created on the first mainHandler call and reused afterwards.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** Logs msg when failed is true, and throws in a debug app. */
    @JvmStatic
    fun debugAssert(failed: Boolean, msg: String) {
        if (!failed) return
        Logger.error("config", msg)
        if (CommonEnv.isDebug()) throw IllegalStateException(msg)
    }

    @JvmStatic
    fun mainHandler(): Handler = handler

    /** The file's text, or null when it cannot be read. */
    @JvmStatic
    fun readFile(file: File): String? = try {
        file.readText()
    } catch (e: Exception) {
        Logger.error("config", "read ${file.path} failed", e)
        null
    }
}
