/*
 * Adapts the SessionStorage object to IStorage by passing each call straight through, except the
 * bulk set, which is split into single writes.
 */
package com.calletro.storage.api

import com.calletro.session.SessionStorage

class StorageSession : IStorage {
    override fun get(key: String, namespace: String): String? = SessionStorage.get(key, namespace)

    override fun getNamespace(namespace: String): Map<String, Any?>?  = SessionStorage.getNamespace(namespace)

    override fun getNamespaces(): List<String?> = SessionStorage.getNamespaces()

    override fun remove(key: String, namespace: String) {
        SessionStorage.remove(key, namespace)
    }

    override fun removeNamespace(namespace: String) {
        SessionStorage.removeNamespace(namespace)
    }

    override fun set(key: String, value: String, namespace: String) {
        SessionStorage.set(key, value, namespace)
    }

    override fun set(pairs: Map<String, String>, namespace: String) {
        // session storage has no bulk setter, so each pair is stored on its own
        pairs.forEach {
            // Pairs are written in the map's iteration order, and an empty map writes nothing. If
            // one call throws, the pairs before it have already been passed on.
            SessionStorage.set(it.key, it.value, namespace)
        }
    }
}
