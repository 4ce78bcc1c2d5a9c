/*
 * Stores namespaces in plain private SharedPreferences. On construction it first moves data out of
 * the file named "zapp". In that file, each entry maps a namespace name to a JSON object string.
 * Every field of that object is copied into the namespace through getOrCreateNamespace, and then
 * the old file is cleared.
 */
package com.calletro.storage

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.calletro.storage.api.Storages
import com.calletro.util.APLogger
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * This stores the namespaces by using SharePreferences.
 */
class SharedPreferencesRepository(context: Context) : SharedPreferencesRepositoryBase(context) {
    companion object {
        private const val TAG = "SharedPreferencesRepository"
    }

    init {
        migrate()
    }

    /**
     * This runs from init, so it finishes before any caller can read or write through this
     * instance.
     */
    private fun migrate() {
        // see if its already been migrated
        val rawNamespaces = getPreferences("zapp")
        // The file is cleared once migration is done, so later startups stop here.
        if (rawNamespaces.all.isEmpty()) {
            // No need
            return
        }
        // Entries whose value is not a String are skipped.
        for ((name, data) in rawNamespaces.all) {
            if (data is String) {
                try {
                APLogger.debug(TAG, "Migrating namespace $name")
                val preferences = getOrCreateNamespace(name).edit()
                // asString throws for nested objects or arrays. The catch below then logs the
                // error and moves on to the next namespace.
                Gson().fromJson(data, JsonObject::class.java).entrySet().forEach { (key, value) ->
                    preferences.putString(key, value.asString)
                }
                preferences.apply()
                } catch (e: Exception){
                    APLogger.error(TAG, "Failed to migrate namespace $name", e)
                    e.printStackTrace()
                }
            }
        }

        // All migrated
        rawNamespaces.edit().clear().apply()
        // deleteSharedPreferences exists only from API 24. On older devices the emptied file stays
        // on disk.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences("zapp")
        }
    }

    override fun getPreferences(file: String): SharedPreferences =
            context.getSharedPreferences(file, Context.MODE_PRIVATE)

    override val storageType: Storages.StorageType
        get() = Storages.StorageType.local

    override val registryName: String
        get() = "namespace_registry"
}
