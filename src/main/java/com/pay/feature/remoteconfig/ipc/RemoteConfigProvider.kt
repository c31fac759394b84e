/*
 * Exposes a ContentProvider that other processes use as a signal rather than a data store. A
 * delete or insert whose URI path contains "fetch_update" posts a runnable to ConfigHandler, and
 * that runnable later calls ConfigManager.ensureReady(). Query, update and getType do nothing, and
 * every method returns a fixed result, so callers learn nothing from the return value.
 */
package com.pay.feature.remoteconfig.ipc

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import lib.common.base.config.ConfigHandler
import app.config.ConfigManager
import app.update.config.UpdateConfig
import app.core.log.Logger

/**
* 跨进程使用
*/
class RemoteConfigProvider : ContentProvider() {
    companion object {
    }

    override fun onCreate(): Boolean {
        Logger.log("config", "--IPC--onCreate: RemoteConfigProvider")
        return true
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        // UpdateConfig.init() runs before the path check, so even a call with an empty path
        // initializes it.
        UpdateConfig.init()
        Logger.log("config", "--IPC--delete: RemoteConfigProvider")
        val path = uri.path
        if (path.isNullOrEmpty()) {
            return 0
        }
        // This is a substring match, so any path containing fetch_update, such as
        // /x/fetch_update/now, triggers the refresh.
        if (path.contains("fetch_update")) {
            ConfigHandler.get().post(FetchUpdateRunnable)
        }
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        UpdateConfig.init()
        Logger.log("config", "--IPC--insert: RemoteConfigProvider")
        if (values != null) {
            // from_process_name is used only for logging and prints null when it is absent.
            val from = values["from_process_name"]
            Logger.log("config", "update request from $from process")
        }
        val path = uri.path
        if (path.isNullOrEmpty()) {
            return null
        }
        if (path.contains("fetch_update")) {
            ConfigHandler.get().post(InsertUpdateRunnable)

        }
        return null
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    /**
     * Both runnables are singleton objects that do the same work, so repeated posts reuse one
     * instance each.
     */
    object FetchUpdateRunnable : Runnable {
        override fun run() {
            ConfigManager.ensureReady()
        }
    }

    object InsertUpdateRunnable : Runnable {
        override fun run() {
            ConfigManager.ensureReady()
        }
    }
}
