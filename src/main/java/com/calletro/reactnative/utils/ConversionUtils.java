/*
 * Converts React Native bridge arrays and maps into org.json values by switching on each element's
 * reported type and recursing into nested arrays and maps. The two methods call each other, so any
 * depth of nesting is walked. Numbers are always read as doubles.
 */
package com.calletro.reactnative.utils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversionUtils {

    /**
     * Returns an empty array, not null, for a null input. Nested maps go through
     * readableMapToJson, so a null or empty nested map becomes a null entry.
     */
    public static JSONArray toJsonArray(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();

        if (readableArray == null) return array;

        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    // Integers come out as doubles too, so 3 is stored as 3.0.
                    array.put(readableArray.getDouble(i));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    array.put(readableMapToJson(readableArray.getMap(i)));
                    break;
                case Array:
                    array.put(toJsonArray(readableArray.getArray(i)));
                    break;
            }
        }

        return array;
    }

    /**
     * Unlike toJsonArray, this returns null for both a null map and an empty one. Callers must
     * handle null rather than an empty object.
     */
    public static JSONObject readableMapToJson(ReadableMap readableMap) {
        JSONObject object = new JSONObject();

        if (readableMap == null) return null;

        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();

        // Checked before the loop so that an empty map gives null instead of an empty object.
        if (!iterator.hasNextKey()) return null;

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType readableType = readableMap.getType(key);

            try {
                switch (readableType) {
                    case Null:
                        // With org.json, putting a null value removes the key, so a Null entry
                        // leaves no key in the result.
                        object.put(key, null);
                        break;
                    case Boolean:
                        object.put(key, readableMap.getBoolean(key));
                        break;
                    case Number:
                        // A double, as for arrays, so 2.5 stays 2.5.
                        object.put(key, readableMap.getDouble(key));
                        break;
                    case String:
                        object.put(key, readableMap.getString(key));
                        break;
                    case Map:
                        // An empty nested map returns null here, so that key is dropped as well.
                        object.put(key, readableMapToJson(readableMap.getMap(key)));
                        break;
                    case Array:
                        object.put(key, toJsonArray(readableMap.getArray(key)));
                        break;
                }
            } catch (JSONException ignored) {
            }
        }

        return object;
    }
}
