/*
 * Fluent wrapper over one React Native WritableMap. Each put writes into the map and returns the
 * builder, and build returns that same map rather than a copy.
 */
package app.playerbridge

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

import org.json.JSONArray

class ArgumentsBuilder {

    @JvmField
    val map: WritableMap = Arguments.createMap()

    fun build() = map

    /**
     * An empty array leaves the key unset, and any other array is stored as JSON text rather than
     * as an array.
     */
    fun putArray(key: String, value: WritableArray): ArgumentsBuilder {
        if (value.size() > 0) {
            map.putString(key, JSONArray(value.toArrayList()).toString())
        }
        return this
    }

    fun putBoolean(key: String, value: Boolean): ArgumentsBuilder {
        map.putBoolean(key, value)

        return this
    }

    fun putDouble(key: String, value: Double): ArgumentsBuilder {
        map.putDouble(key, value)

        return this
    }

    fun putString(key: String, value: String): ArgumentsBuilder {
        map.putString(key, value)

        return this
    }
}
