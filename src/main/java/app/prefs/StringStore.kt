/*
 * Key-based string lookup whose fallback argument defaults to an empty string.
 */
package app.prefs

interface StringStore {
    fun getString(key: String, default: String = ""): String
}
