/*
 * Event payload for a whole namespace removed from one storage.
 */
package com.calletro.storage.api.events

data class NamespaceRemoved(val namespace: String, val storage: String)
