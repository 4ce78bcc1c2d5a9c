/*
 * Adapts the shared LocalStorage object to the IStorage interface by passing every call straight
 * through with the same key, value and namespace, so code holding an IStorage can reach plain
 * local storage.
 */
package com.calletro.storage.api

import com.calletro.storage.LocalStorage

class StorageLocal : IStorage {
    override fun get(key: String, namespace: String): String? = LocalStorage.get(key, namespace)

    override fun getNamespace(namespace: String): Map<String, Any?>?  = LocalStorage.getNamespace(namespace)

    /**
     * namespaces is read again on every call, since this is an expression body.
     */
    override fun getNamespaces(): List<String?> = LocalStorage.namespaces

    override fun remove(key: String, namespace: String) {
        LocalStorage.remove(key, namespace)
    }

    override fun removeNamespace(namespace: String) {
        LocalStorage.removeNamespace(namespace)
    }

    override fun set(key: String, value: String, namespace: String) {
        LocalStorage.set(key, value, namespace)
    }

    override fun set(pairs: Map<String, String>, namespace: String) {
        LocalStorage.set(pairs, namespace)
    }
}
