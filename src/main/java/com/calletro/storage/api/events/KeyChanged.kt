/*
 * Event payload for a key written with a new value in a namespace of one storage.
 */
package com.calletro.storage.api.events

data class KeyChanged(val key: String, val namespace: String, val storage: String, val value: String)
