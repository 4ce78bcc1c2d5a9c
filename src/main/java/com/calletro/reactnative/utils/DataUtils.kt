/*
 * Converts org.json objects and arrays into React Native writable maps and arrays. The two
 * converters walk their input and pass each value to pushToReactMap or pushToReactArray. Those
 * pick a writer by the value's type and call back into the converters for nested JSON, so any
 * depth is covered. Values that are already writable containers are passed through as they are.
 */
package com.calletro.reactnative.utils

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

import org.json.JSONArray
import org.json.JSONObject

class DataUtils {
    companion object {
        @JvmStatic
        fun jsonObjectToWritableMap(json: JSONObject): WritableMap {
            val map = WritableNativeMap()

            // Keys come in the JSONObject's own iteration order.
            val keysIterator = json.keys()
            while (keysIterator.hasNext()) {
                val key = keysIterator.next()
                val value = json.get(key)
                pushToReactMap(map, key, value)
            }

            return map
        }

        @JvmStatic
        fun pushToReactMap(map:WritableMap, key:String, value:Any?) {
            // Types not listed, such as Float, fall through silently and are not written. A Long,
            // such as a millisecond time, goes as a double, the only wider number JS takes.
            when(value) {
                // Both Kotlin null and JSONObject.NULL, the org.json marker for JSON null, become
                // a null entry.
                null, JSONObject.NULL -> map.putNull(key)
                is Int -> map.putInt(key, value)
                is Long -> map.putDouble(key, value.toDouble())
                is Double -> map.putDouble(key, value)
                is Boolean -> map.putBoolean(key, value)
                is String -> map.putString(key, value)
                is WritableMap -> map.putMap(key, value)
                is WritableArray -> map.putArray(key, value)
                is JSONObject -> map.putMap(key, this.jsonObjectToWritableMap(value))
                is JSONArray -> map.putArray(key, this.jsonArrayToWritableArray(value))
            }
        }

        @JvmStatic
        fun jsonArrayToWritableArray(json: JSONArray): WritableArray {
            val array = WritableNativeArray()
            // For an empty array, lastIndex is -1 and the loop never runs, which gives an empty
            // array.
            val lastIndex = json.length() - 1
            var i=0
            while (i<=lastIndex) {
                pushToReactArray(array, json.get(i))
                i++
            }
            return array
        }

        @JvmStatic
        fun pushToReactArray(array:WritableArray, value:Any?) {
            // Unlisted types, Float among them, are skipped without a push, so the result can be
            // shorter than the input and later elements move down.
            when(value) {
                null, JSONObject.NULL -> array.pushNull()
                is Int -> array.pushInt(value)
                is Long -> array.pushDouble(value.toDouble())
                is Double -> array.pushDouble(value)
                is Boolean -> array.pushBoolean(value)
                is String -> array.pushString(value)
                is WritableMap -> array.pushMap(value)
                is WritableArray -> array.pushArray(value)
                is JSONArray -> array.pushArray(jsonArrayToWritableArray(value))
                is JSONObject -> array.pushMap(jsonObjectToWritableMap(value))
            }
        }
    }
}
