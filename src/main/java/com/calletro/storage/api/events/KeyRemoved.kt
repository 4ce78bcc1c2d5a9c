/*
 * Event payload for a key removed from a namespace of one storage.
 */
package com.calletro.storage.api.events

data class KeyRemoved(val key: String, val namespace: String, val storage: String)
