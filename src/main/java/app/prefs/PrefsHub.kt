/*
 * On every call it checks ConfigManager.ready. When ready, it returns ConfigManager's section for
 * the two keys. Otherwise it returns a new RemoteConfigSection built from the same keys and null,
 * typed as a StringStore.
 */
package app.prefs

import app.config.ConfigManager
import app.config.RemoteConfigSection

/**
 * Entry point to the remote-config values of one section and function. Until a config is ready
 * the values are the callers' defaults, so a screen never waits for a fetch.
 */
object PrefsHub {
    @JvmStatic
    fun of(sectionKey: String, functionKey: String): StringStore =
        if (ConfigManager.ready) ConfigManager.getSection(sectionKey, functionKey)
        else RemoteConfigSection(sectionKey, functionKey, null)
}
