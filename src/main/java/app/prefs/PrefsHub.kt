package app.prefs

import app.config.ConfigManager

/** Entry point to the remote-config values of one section and function. */
object PrefsHub {
    @JvmStatic
    fun of(sectionKey: String, functionKey: String): StringStore = ConfigManager.getSection(sectionKey, functionKey)
}
