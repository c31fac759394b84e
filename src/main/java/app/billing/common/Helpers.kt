/*
 * Turns a nullable string into an Int, using the given default whenever parsing fails.
 */
package app.billing.common

object Helpers {

    /**
     * The number in value, or defaultValue when value is null or not a whole number.
     */
    @JvmStatic
    fun parseIntOrDefault(value: String?, defaultValue: Int): Int {
        return value?.toIntOrNull() ?: defaultValue
    }
}
