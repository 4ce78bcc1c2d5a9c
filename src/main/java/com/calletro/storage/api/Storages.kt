/*
 * Registry that maps each StorageType id, such as "local", to one shared IStorage adapter
 * instance.
 */
package com.calletro.storage.api

object Storages {
    enum class StorageType(val id: String) {
        session("session"),
        local("local"),
        secure("secure")
    }

    var storages = mapOf(StorageType.session.id to StorageSession(),
    StorageType.local.id to StorageLocal(),
    StorageType.secure.id to StorageLocalSecure()
    )
}
