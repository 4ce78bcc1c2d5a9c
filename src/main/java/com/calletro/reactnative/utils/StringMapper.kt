package com.calletro.reactnative.utils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns a configuration value stored as a string back into the value it spells: a boolean, an
 * integer, a decimal, a JSON object or array, otherwise the string itself.
 */
object StringMapper {
    @JvmStatic
    fun getRealTypeFromString(value: String): Any = when {
        // Order matters. Only exact lowercase "true" and "false" become booleans, so "TRUE" stays
        // a string and "1" becomes the Int 1.
        value == "true" || value == "false" -> value.toBoolean()
        value.toIntOrNull() != null -> value.toInt()
        // A number too large for Int lands here, so "12345678901" becomes a Double.
        value.toDoubleOrNull() != null -> value.toDouble()
        // Text that fails to parse as JSON is returned unchanged as the original string.
        value.startsWith("{") -> runCatching { JSONObject(value) }.getOrDefault(value)
        value.startsWith("[") -> runCatching { JSONArray(value) }.getOrDefault(value)
        else -> value
    }
}
