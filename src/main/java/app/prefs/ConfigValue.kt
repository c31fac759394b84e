/*
 * A single-method contract that exposes a section value only in its string form.
 */
package app.prefs

/** One value of a remote-config section. */
interface ConfigValue {
    fun asString(): String
}
