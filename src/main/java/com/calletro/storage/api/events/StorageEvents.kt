/*
 * Publishes storage change events on the shared EventBus instance. Each post method wraps one
 * payload in an Event, and the payload's storage field and the event's source both come from the
 * StorageType's id, so listeners can tell which storage changed.
 */
package com.calletro.storage.api.events

import com.calletro.storage.api.Storages
import events.Event
import events.EventBus

object StorageEvents {
    /**
     * Start of every event source. For StorageType.secure the source becomes
     * "StorageEvents/secure".
     */
    const val StorageSourcePrefix = "StorageEvents/"

    fun postKeyChanged(key: String, namespace: String, storage: Storages.StorageType, value: String) {
        EventBus.instance().publish(
            Event(
                KeyChanged(key, namespace, storage.id, value),
                "$StorageSourcePrefix${storage.id}"
            )
        )
    }

    fun postKeyRemoved(key: String, namespace: String, storage: Storages.StorageType) {
        EventBus.instance().publish(
            Event(
                KeyRemoved(key, namespace, storage.id),
                "$StorageSourcePrefix${storage.id}"
            )
        )
    }

    fun postNamespaceRemoved(namespace: String, storage: Storages.StorageType) {
        EventBus.instance().publish(
            Event(
                NamespaceRemoved(namespace, storage.id),
                "$StorageSourcePrefix${storage.id}"
            )
        )
    }

}
