/*
 * Reads a numeric value from a nullable param map, accepting a Number or numeric String, and
 * returns null for a missing map, missing value or other type.
 */
package com.calletro.analytics.adapters

internal object ParamsGetters {

    fun Map<String, Any?>?.getInt(key: String) : Int? {
        if (this == null)
            return null
        val v = get(key)
        return when (v) {
            is String -> v.toFloat().toInt()
             is Number -> v.toInt()
            else -> null
        }
    }

    fun Map<String, Any?>?.getLong(key: String) : Long? {
        if (this == null)
            return null
        val v = get(key)
        return when (v) {
            is String -> v.toFloat().toLong()
            is Number -> v.toLong()
            else -> null
        }
    }
}
