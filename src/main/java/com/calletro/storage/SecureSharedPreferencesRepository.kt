/*
 * An encrypted version of the preference-backed repository: it keeps the base class's
 * per-namespace caching, registry and change events, but opens every file through
 * EncryptedSharedPreferences with a single master key. The "secure_" file prefix and its own
 * registry name keep these files apart from the plain repository's files, even for the same
 * namespace name.
 */
package com.calletro.storage

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.calletro.storage.api.Storages
import com.calletro.util.APLogger

/**
 * Implements Shared preferences storage but uses EncryptedSharedPreferences.
 */
@Suppress("DEPRECATION")
open class SecureSharedPreferencesRepository(context: Context) : SharedPreferencesRepositoryBase(context) {
    companion object {
        private const val TAG = "SecureSharedPreferencesRepository"
    }
    /**
     * This only logs a warning; construction goes on for any API level.
     */
    init {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            APLogger.warn(TAG, "SecureSharedPreferencesRepository used on device with API level below ${Build.VERSION_CODES.LOLLIPOP}, this is not officially supported.")
        }
    }

    /**
     * Built on the first getPreferences call (the first namespace or registry access), not in the
     * constructor, under the alias TAG.
     */
    private val masterKeyAlias: MasterKey by lazy {
        MasterKey.Builder(context, TAG)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
    }

    /**
     * For example, namespace "calletro.v2" is stored in "secure_" followed by the md5 result for
     * that name.
     */
    override fun getFileName(namespace: String): String {
        return "secure_${super.getFileName(namespace)}"
    }

    /**
     * Each call builds a new encrypted instance. The base class caches one per namespace, so this
     * runs about once per namespace. SIV encrypts key names the same way each time, so the same
     * key always maps to the same stored entry.
     */
    override fun getPreferences(file: String): SharedPreferences =
            EncryptedSharedPreferences.create(
                    context,
                    file,
                    masterKeyAlias,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )

    override val storageType: Storages.StorageType
        get() = Storages.StorageType.secure

    override val registryName: String
        get() = "secure_namespace_registry"
}
