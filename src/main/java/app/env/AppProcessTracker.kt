package app.env

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/**
 * Keeps track of the current process and reports process tags via a listener.
 */
object AppProcessTracker {
    var listener: ProcessTagResolver? = null
    @JvmStatic var mainProcessStarted = false
    /** The package name read by checkRunningProcesses: the app id. */
    var appId: String? = null

    interface ProcessTagResolver {
        fun resolveTag(processName: String): String
    }

    /** Checks running processes to flag main process start and surface process tags. */
    @JvmStatic
    fun checkRunningProcesses(context: Context) {
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val myPid = Process.myPid()
            val packageName = context.packageName
            appId = packageName

            // The list can include other processes; only the entry with this pid is used. A null
            // list throws and is caught below.
            for (proc in am.runningAppProcesses) {
                if (proc.pid != myPid) continue
                val name = proc.processName
                if (!name.startsWith(packageName)) continue

                // The main process name equals the package name, e.g. "com.app" reports "main".
                if (packageName == proc.processName) {
                    mainProcessStarted = true
                    listener?.resolveTag("main")
                    return
                }
                // Secondary processes are named "package:name", e.g. "com.app:push" reports
                // "push".
                val suffix = name.split(":")
                if (suffix.size > 1) {
                    listener?.resolveTag(suffix[suffix.size - 1])
                } else {
                    listener?.resolveTag("unknown")
                }
            }
        } catch (e: Exception) {
            // Any failure is only printed and leaves mainProcessStarted unchanged.
            e.printStackTrace()
        }
    }
}
