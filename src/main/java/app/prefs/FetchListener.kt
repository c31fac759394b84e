/*
 * A callback contract with one flag that tells whether the fetch succeeded.
 */
package app.prefs

/** Told when a remote-config fetch has finished. */
interface FetchListener {
    fun onFetchFinished(success: Boolean)
}
