/*
 * Turns one JSON value into text. A string primitive gives its raw text, so "x" yields x, while
 * numbers and objects yield their JSON form.
 */
package app.config

import app.prefs.ConfigValue
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

internal class JsonConfigValue(private val jsonElement: JsonElement) : ConfigValue {
    override fun asString(): String {
        return if (jsonElement.isJsonPrimitive && (jsonElement as JsonPrimitive).isString)
            jsonElement.asString
        else
            jsonElement.toString()
    }
}
