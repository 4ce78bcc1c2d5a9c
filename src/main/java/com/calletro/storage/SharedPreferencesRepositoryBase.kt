/*
 * Implements StorageRepository with one SharedPreferences file per namespace. The file name comes
 * from getFileName, and the file holds a ".namespace" entry with the namespace name. A registry
 * file maps each namespace name to its file name. Opened namespaces are cached in a map, and every
 * access to the map synchronizes on it. This object listens to each cached file and turns its
 * writes into StorageEvents posts. Subclasses decide how a file is opened, which storage type
 * events carry, and what the registry is called.
 */
package com.calletro.storage

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.calletro.storage.api.Storages
import com.calletro.storage.api.events.StorageEvents
import hashing.HashUtils

abstract class SharedPreferencesRepositoryBase(val context: Context): StorageRepository, SharedPreferences.OnSharedPreferenceChangeListener {
    companion object {
        private const val NAMESPACE_NAME_TAG = ".namespace"
        private const val TAG = "SharedPreferencesRepositoryBase"
    }

    /**
     * Cache of opened namespaces. The map is also the lock for every access to it.
     */
    private val namespaces = HashMap<String, SharedPreferences>()
    abstract fun getPreferences(file: String): SharedPreferences
    abstract val storageType: Storages.StorageType
    private val registry: SharedPreferences by lazy { getPreferences(registryName) }
    abstract val registryName: String

    /**
     * Unlike getOrCreateNamespace, this returns null for a file without the marker, so reading an
     * unknown namespace creates nothing.
     */
    private fun getExistingNamespace(namespace: String): SharedPreferences? =
            synchronized(namespaces) {
                namespaces[namespace]
                        ?: getPreferences(getFileName(namespace)).takeIf { it.contains(NAMESPACE_NAME_TAG) }?.
                        also {
                            namespaces[namespace] = it
                            it.registerOnSharedPreferenceChangeListener(this)
                        }
            }

    /**
     * Reading a key creates the namespace, with its marker and registry entry, if it did not exist
     * yet.
     */
    override fun get(key: String, namespace: String): String? =
            getOrCreateNamespace(namespace).getString(key, null)

    open fun getFileName(namespace: String): String = HashUtils.md5(namespace)

    /**
     * The returned map also contains the ".namespace" marker entry.
     */
    override fun getNamespace(namespace: String): Map<String, *>? =
            getExistingNamespace(namespace)?.all

    /**
     * Lists only namespaces opened by this instance since it was created; the registry file is not
     * read.
     */
    override fun getNamespaces(): List<String> = synchronized(namespaces) { namespaces.keys.toList() }

    fun getOrCreateNamespace(namespace: String): SharedPreferences =
            synchronized(namespaces) {
                namespaces[namespace] ?: run {
                    val fileName = getFileName(namespace)
                    getPreferences(fileName)
                        .also {
                            // The marker check means the registry is written only when the file is
                            // first created.
                            if (!it.contains(NAMESPACE_NAME_TAG)) {
                                it.edit().putString(NAMESPACE_NAME_TAG, namespace).apply()
                                registry.edit().putString(namespace, fileName).apply()
                            }
                        }.also {
                            namespaces[namespace] = it
                            it.registerOnSharedPreferenceChangeListener(this)
                        }
                }
            }

    /**
     * Any file that lacks the marker is ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // A null key means the file was cleared (Android 11+), marker included.
        if (key == null) return
        val namespace = sharedPreferences.getString(NAMESPACE_NAME_TAG, null) ?: return
        // putString with a null value removes the key, so set(key, null) arrives here as a
        // removal.
        if (sharedPreferences.contains(key)) {
            val newValue = sharedPreferences.getString(key, null)
            StorageEvents.postKeyChanged(key, namespace, storageType, newValue!!)
        } else {
            StorageEvents.postKeyRemoved(key, namespace, storageType)
        }
    }

    override fun remove(key: String, namespace: String) {
        getOrCreateNamespace(namespace).edit().remove(key).apply()
    }

    /**
     * Removing the namespace from the cache first means the next access recreates it from scratch.
     */
    override fun removeNamespace(namespace: String) = synchronized(namespaces) {
        namespaces.remove(namespace)
        registry.edit().remove(namespace).apply()
        val fileName = getFileName(namespace)
        // Before API 24 the file is only cleared, which also removes the marker, so it counts as
        // missing afterwards.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(fileName)
        } else {
            // Here we couldn't delete the namespace (file) using deleteSharedPreferences(namespace)
            // since it has been added just in API level 24,
            // so we need to call clear() explictly in the namespace
            getPreferences(fileName)
                    .takeIf { it.contains(NAMESPACE_NAME_TAG) }?.also {
                        it.edit().clear().apply()
                    }
        }

        // This is posted even if the namespace never existed.
        StorageEvents.postNamespaceRemoved(namespace, storageType)
    }

    override fun set(key: String, value: String?, namespace: String) {
        getOrCreateNamespace(namespace).edit().putString(key, value).apply()
    }

    /**
     * All pairs go through one editor and one apply, so they are written together.
     */
    override fun set(pairs: Map<String, String>, namespace: String) {
        val prefs = getOrCreateNamespace(namespace).edit()
        for (entry in pairs) {
            prefs.putString(entry.key, entry.value)
        }
        prefs.apply()
    }
}
