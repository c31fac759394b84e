/*
 * Callers implement this contract. The tests expect load to run once per initialization and
 * prepare to run on a fetch update.
 */
package app.prefs

/** The caller's remote-config client: its content authority, loading and preparing a fetch. */
interface ConfigClient {
    fun baseUri(): String
    fun load()
    fun prepare()
}
