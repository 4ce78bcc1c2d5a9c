/*
 * Copies a ReadableArray into a Kotlin list; the cast to T is unchecked under erasure, so a wrong
 * element type fails only later, where the element is used.
 */
package com.calletro.reactnative.utils

import com.facebook.react.bridge.ReadableArray

fun <T> ReadableArray.toList(): List<T> {
    val list = mutableListOf<T>()
    this.toArrayList().map { list.add(it as T) }
    return list
}
