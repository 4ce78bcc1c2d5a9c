package com.calletro.storage

/**
 * The back end LocalStorage reads and writes: string values by key, in named namespaces.
 */
interface StorageRepository {
    fun get(key: String, namespace: String): String?
    fun getNamespace(namespace: String): Map<String, *>?
    fun getNamespaces(): List<String>
    fun remove(key: String, namespace: String)
    /**
     * Drops every key of the namespace, whereas remove drops only one key.
     */
    fun removeNamespace(namespace: String)
    /** A null value removes the key. */
    fun set(key: String, value: String?, namespace: String)
    /**
     * Writes every entry of the map into the same namespace.
     */
    fun set(pairs: Map<String, String>, namespace: String)
}
