package app.env.init

import android.app.Application
import android.content.Context
import android.util.Log
import app.common.log.LogLevel
import app.common.log.LogSink
import app.core.log.Logger
import app.core.log.PLogConfig
import app.core.log.file.PLogFileBuilder
import app.env.AppProcessTracker
import java.io.File

/**
 * Orchestrates environment/bootstrap work in a deterministic order.
 */
class EnvInitializer {

    private val logFileName = "plog.txt"
    private var plogPath: String? = null

    fun init(app: Application) {

        // 1) Crashlytics custom keys
        CrashlyticsSetup.setCustomKeys(app)

        // 2) Process detection (updates flags/tags for later config)
        AppProcessTracker.checkRunningProcesses(app)

        // 3) Statistics service
        StatisticsInitializer.initStatistics()

        // 4) Network SDKs / client initialization
        SdkInitializer.init()
        NetworkInitializer.initNetwork()

        // 5) Choose logfile target
        val dir = resolvePlogPath(app)
        // A null dir means the plog directory could not be made, so the config gets no dir or file
        // name.
        if (dir != null) {
            // Prefer file logger if directory is valid
            val flogConfig = PLogFileBuilder(app)
                .setLevel(LogLevel.INFO)
                .setDir(dir)
                .setFileName(logFileName)
                .setAppend()
                .setFallbackLogger(NoOpLogger())
                .setMaxFiles(0)
                .build()
            Logger.init(flogConfig)
        } else {
            // No usable directory: configure without a log file
            val flogConfig = PLogFileBuilder(app)
                .setLevel(LogLevel.INFO)
                .setFallbackLogger(NoOpLogger())
                .setMaxFiles(0)
                .build()
            Logger.init(flogConfig)
        }

        // 6) Logger print mode
        val logPrintConfig = PLogConfig.Builder()
            .setMode(2)
            .setPrinter(PLogPrinter)
            .build()
        // This second Logger.init call comes after the file config was applied above.
        Logger.init(logPrintConfig)
    }

    /**
     * Ensures plog path exists as a directory.
     * Returns null if we cannot guarantee a valid directory.
     */
    fun resolvePlogPath(ctx: Context): String? {
        // The result is cached in plogPath. An empty string records a failed mkdir, so later calls
        // return null without trying again.
        if (plogPath == null) {
            val dir = File(ctx.filesDir, "plog").also { dir ->
                if (!dir.exists()) {
                    val res = dir.mkdir()
                    plogPath = if (res) dir.path else ""
                    Log.d("Env", "plog path create result=$res")
                } else if (!dir.isDirectory) {
                    Log.e("Env", "plog path is not dir")
                    dir.delete()
                    val res = dir.mkdir()
                    plogPath = if (res) dir.path else ""
                    Log.d("Env", "plog path create result=$res")
                } else {
                    plogPath = dir.path
                }
            }
        }
        // Every branch above assigns plogPath, so it is non-null here.
        val path = plogPath!!
        return if (path.isNotEmpty()) path else null
    }

    /** No-op logger used when file logging is unavailable. */
    class NoOpLogger : LogSink {
        override fun verbose(tag: String?, msg: String?) { /* no-op */
        }

        override fun debug(tag: String?, msg: String?) { /* no-op */
        }

        override fun info(tag: String?, msg: String?) { /* no-op */
        }

        override fun warn(tag: String?, msg: String?) { /* no-op */
        }

        override fun error(tag: String?, msg: String?) { /* no-op */
        }

        override fun fatal(tag: String?, msg: String?) { /* no-op */
        }
    }

    /**
     * Every level goes to Log.d; the level argument is not used.
     */
    object PLogPrinter: PLogConfig.LogPrinter {
        override fun print(level: Int, tag: String?, msg: String?, err: Throwable?) {
            android.util.Log.d(tag, msg, err)
        }
    }
}
