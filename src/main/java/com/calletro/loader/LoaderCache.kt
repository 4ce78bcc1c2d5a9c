/*
 * Caches HTTP response bodies per key in LocalStorage under a namespace, storing each body's etag
 * for conditional requests. fetch reads the stored entry; if the in-memory index holds the same
 * etag, the stored value is returned with no request. Otherwise fetch sends If-None-Match and
 * either reuses the stored value on not-modified or stores the new body. Only cache fills the
 * index, so after a restart or initialize the first fetch of each key revalidates against the
 * server.
 */
package com.calletro.loader

import com.calletro.storage.LocalStorage
import com.calletro.util.APLogger
import com.calletro.util.server.ConnectionManager
import com.calletro.util.server.getEtag
import com.calletro.util.server.isNonModified
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class LoaderCache(private val namespace: String) {

    /**
     * Maps keys to the etags written during this process, and a match here lets fetch skip the
     * network; it is locked together with the storage writes.
     */
    private val cacheIndex = mutableMapOf<String, String>()

    fun cache(key: String, value: String, etag: String, url: String? = null) {
        val json = JSONObject().put("value", value).put("etag", etag).put("date", System.currentTimeMillis())
        if (url != null) {
            json.put("url", url)
        }
        synchronized(cacheIndex) {
            LocalStorage.set(key, json.toString(), namespace)
            cacheIndex[key] = etag
        }
        APLogger.debug(TAG, "Cached $key with etag $etag")
    }

    /**
     * Stores nothing when the body or etag is null or empty, so a failed or etag-less response
     * never overwrites an existing entry.
     */
    private fun cacheIfNotEmpty(key: String, body: String?, etag: String?, url: String?) {
        when {
            body.isNullOrEmpty() -> {
                APLogger.warn(TAG, "Trying to cache data with missing body key $key url $url")
            }
            etag.isNullOrEmpty() -> {
                APLogger.warn(TAG, "Trying to cache data with missing etag key $key url $url")
            }
            else -> {
                cache(key, body, etag, url)
            }
        }
    }

    fun fetch(url: String, key: String? = null): FetchResult {
        // Without a key nothing is read or stored, and a null body becomes an empty string.
        if (key == null) {
            val result = ConnectionManager.doGetFullResponse(url, null)
            return FetchResult(result.body ?: "", result.getEtag(), false)
        }
        val cachedValue = getCached(key)
        when {
            cachedValue == null -> {
                val result = ConnectionManager.doGetFullResponse(url, null)
                cacheIfNotEmpty(key, result.body, result.getEtag(), url)
                return FetchResult(result.body ?: "", result.getEtag(), false)
            }
            // Matches only when this process cached the key with that etag; entries known only
            // from storage fall through to revalidation.
            synchronized(cacheIndex) { cacheIndex[key] } == cachedValue.etag -> {
                APLogger.debug(TAG, "Value of $key etag ${cachedValue.etag} was taken from cache")
                return FetchResult(cachedValue.value, cachedValue.etag, true)
            }
            else -> {
                val result =
                    ConnectionManager.doGetFullResponse(url, mapOf("If-None-Match" to cachedValue.etag))
                // On not-modified the stored value is returned but the index is not updated, so
                // later fetches of this key keep revalidating.
                return if (result.isNonModified()) {
                    FetchResult(cachedValue.value, cachedValue.etag, true)
                } else {
                    cacheIfNotEmpty(key, result.body, result.getEtag(), url)
                    FetchResult(result.body ?: "", result.getEtag(), false)
                }

            }
        }
    }

    fun getCached(key: String): CachedEntry? {
        val cached = LocalStorage.get(key, namespace)
        return if (cached != null) {
            try {
                gson.fromJson(cached, CachedEntry::class.java)
            } catch (e: Exception) {
                APLogger.error(TAG, "Failed to restore cached $key", e)
                remove(key)
                null
            }
        } else {
            null
        }
    }

    /**
     * Clears only the in-memory index; stored entries remain and are revalidated on their next
     * fetch.
     */
    fun initialize() {
        synchronized(cacheIndex) {
            cacheIndex.clear()
        }
    }

    fun remove(key: String) {
        synchronized(cacheIndex) {
            LocalStorage.remove(key, namespace)
            cacheIndex.remove(key)
        }
        APLogger.debug(TAG, "Value $key was removed from cache")
    }

    data class FetchResult(
        @SerializedName("value") val value: String,
        @SerializedName("etag") val etag: String?,
        @SerializedName("takenFromCache") val takenFromCache: Boolean
    )

    data class CachedEntry(
        @SerializedName("value") val value: String,
        @SerializedName("etag") val etag: String,
        @SerializedName("date") val date: Long,
        @SerializedName("url") val url: String?
    )

    companion object {

        private const val TAG = "LoaderCache"

        private const val defaultNamespace = "loader_cache"

        val default = LoaderCache(defaultNamespace)

        private val gson = Gson()

    }
}
