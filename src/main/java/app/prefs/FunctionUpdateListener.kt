/*
 * A callback contract that names the changed section and function keys and passes the section
 * object along.
 */
package app.prefs

import app.config.RemoteConfigSection

/** Told when one function of a remote-config section has changed. */
interface FunctionUpdateListener {
    fun onFunctionUpdate(sectionKey: String, functionKey: String, section: RemoteConfigSection)
}
