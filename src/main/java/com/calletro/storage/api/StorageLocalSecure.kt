/*
 * Adapts LocalStorage's secure calls to IStorage: each method forwards to the matching secure
 * variant, such as getSecure or setSecure, so secure entries are reached through the same
 * interface as plain local ones.
 */
package com.calletro.storage.api

import com.calletro.storage.LocalStorage

class StorageLocalSecure : IStorage {
    override fun get(key: String, namespace: String): String? = LocalStorage.getSecure(key, namespace)

    override fun getNamespace(namespace: String): Map<String, Any?>?  = LocalStorage.getSecureNamespace(namespace)

    /**
     * secureNamespaces is read again on every call.
     */
    override fun getNamespaces(): List<String?> = LocalStorage.secureNamespaces

    override fun remove(key: String, namespace: String) {
        LocalStorage.removeSecure(key, namespace)
    }

    override fun removeNamespace(namespace: String) {
        LocalStorage.removeSecureNamespace(namespace)
    }

    override fun set(key: String, value: String, namespace: String) {
        LocalStorage.setSecure(key, value, namespace)
    }

    override fun set(pairs: Map<String, String>, namespace: String) {
        LocalStorage.setSecure(pairs, namespace)
    }
}
