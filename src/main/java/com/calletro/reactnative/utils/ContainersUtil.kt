/*
 * Converts plain Kotlin maps and lists into React Native native maps and arrays, and includes a
 * self-check that compares one conversion against fixed expected text. The two toRN overloads call
 * each other, so a list inside a map, or a map inside a list, is converted at any depth. Every
 * number becomes a double. Any value type other than null, String, Number, Boolean, List or Map
 * throws.
 */
package com.calletro.reactnative.utils

import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

object ContainersUtil
{
    @Throws(Exception::class)
    fun test()
    {
        val expected = "{ NativeMap: {" +
                "\"array\":[1,1,1,\"string\",null,{" +
                "\"string\":\"value\",\"double\":2," +
                "\"float\":2,\"int\":1}]," +
                "\"map\":{\"array\":[1,1,1,\"string\"]," +
                "\"string\":\"value\",\"double\":2," +
                "\"float\":2,\"int\":1},\"null\":null,\"string\":\"value\",\"double\":2,\"float\":2,\"int\":1} }"

        val testObj = mapOf(Pair("int", 1),
                Pair("float", 2.toFloat()),
                Pair("double", 2.toDouble()),
                Pair("string", "value"),
                Pair("null", null),
                Pair("map", mapOf(Pair("int", 1),
                        Pair("float", 2.toFloat()),
                        Pair("double", 2.toDouble()),
                        Pair("string", "value"),
                        Pair("array", listOf(1.toInt(), 1.toFloat(), 1.toDouble(), "string")))),
                Pair("array", listOf(1.toInt(), 1.toFloat(), 1.toDouble(), "string", null,
                        mapOf(Pair("int", 1),
                                Pair("float", 2.toFloat()),
                                Pair("double", 2.toDouble()),
                                Pair("string", "value")))))

        val actual = toRN(testObj).toString()
        if(expected != actual)
            throw Exception("toRn output mismatch")
    }

    fun toRN(map: Map<String, Any?>): WritableNativeMap
    {
        val ret = WritableNativeMap()
        for(e in map)
        {
            val key = e.key
            val value = e.value

            when (value)
            {
                null -> ret.putNull(key)
                is String -> ret.putString(key, value)
                is Number -> ret.putDouble(key, value.toDouble())
                is Boolean -> ret.putBoolean(key, value)
                is List<*> -> ret.putArray(key, toRN(value))
                is Map<*, *> ->
                {
                    // Keys are assumed to be Strings; nothing here checks that.
                    @Suppress("UNCHECKED_CAST")
                    val valueMap = value as Map<String, Any?>
                    ret.putMap(key, toRN(valueMap))
                }
                else -> throw Exception("Unexpected type passed ${value.javaClass.canonicalName}")
            }
        }
        return ret
    }

    @Throws(Exception::class)
    fun toRN(list: List<*>): WritableNativeArray
    {
        val ret = WritableNativeArray()
        for(e in list)
        {
            // Same dispatch as the map overload; a null element becomes a null entry and keeps its
            // position.
            when (e)
            {
                null -> ret.pushNull()
                is String -> ret.pushString(e)
                is Number -> ret.pushDouble(e.toDouble())
                is Boolean -> ret.pushBoolean(e)
                is List<*> -> ret.pushArray(toRN(e))
                is Map<*, *> ->
                {
                    @Suppress("UNCHECKED_CAST")
                    val elementMap = e as Map<String, Any?>
                    ret.pushMap(toRN(elementMap))
                }
                else -> throw Exception("Unexpected type passed ${e.javaClass.canonicalName}")
            }
        }

        return ret
    }
}
