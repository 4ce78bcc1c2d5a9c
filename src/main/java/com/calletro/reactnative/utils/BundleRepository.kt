/*
 * Downloads React Native bundles over HTTP and caches them in the app's private files directory,
 * under a file name derived from the URL. Downloads go through a Retrofit ContentService built at
 * construction. fetchReactNativeBundle writes the body and reports the file name, and the path
 * methods turn that into callbacks carrying the full local path. getExistingReactNativeBundlePath
 * reuses a saved file before it downloads. All work runs in GlobalScope, so no screen's lifecycle
 * cancels it.
 */
package com.calletro.reactnative.utils

import android.content.Context
import android.util.Log
import com.android.volley.toolbox.StringRequest
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import remote.RemoteModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.File
import java.net.URLEncoder
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Suppress("BlockingMethodInNonBlockingContext")
class BundleRepository(var context: Context) {
    var service: ContentService

    /**
     * The service must exist before any fetch, so it is built here once.
     */
    init {
        val module = RemoteModule(context)
        val retrofit = module.provideRetrofit()
        service = module.provideContentService(retrofit)
    }

    /**
     * Fire-and-forget: bundles for each plugin type are fetched one after another inside a single
     * coroutine.
     */
    fun fetchAllReactNativeBundles() {
        GlobalScope.launch {
            Plugin.Type.values().forEach {
                fetchReactNativeBundlesByType(it)
            }
        }
    }

    // Suspends until the download coroutine resumes with the saved file name, or with null on failure
    suspend fun fetchReactNativeBundle(bundleURL: String): String? = suspendCoroutine { cont ->
        mapToFileName(bundleURL)?.let { fileName ->
            GlobalScope.launch {
                try {
                    val bundleContent = service.getStringContent(bundleURL)
                    saveBundle(fileName, bundleContent)
                    cont.resume(fileName)
                } catch (t: Exception) {
                    Log.e(this.javaClass.simpleName, "Fetching $bundleURL has failed sue to: ${t.localizedMessage}")
                    // Any failure, whether from the network or the file write, resumes with null,
                    // so the caller sees a failed download instead of an exception.
                    cont.resume(null)
                }
            }
        }
    }

    suspend fun fetchReactNativeBundlePath(
            bundleURL: String,
            success: (bundlePath: String) -> Unit,
            failure: (error: Exception) -> Unit
    ) {
        val fetchBundle = GlobalScope.async { fetchReactNativeBundle(bundleURL) }
        // A non-null result means the file was written; the path is rebuilt from the URL rather
        // than taken from the result.
        if (fetchBundle.await() != null) {
            success(mapToLocalFilePath(mapToFileName(bundleURL)))
            return
        }

        failure(Exception("Could not download the bundle from $bundleURL"))

    }

    /**
     * Runs on the main dispatcher, so success and error are invoked on the main thread; the
     * launched Job is returned.
     */
    fun fetchReactNativeBundlePathAsync(
            bundleURL: String,
            success: (bundlePath: String) -> Unit,
            error: (error: Exception) -> Unit
    ) = GlobalScope.launch(Dispatchers.Main) {
        fetchReactNativeBundlePath(bundleURL, success, error)
    }

    /**
     * Only RN plugins with a bundle URL are fetched; a type that is absent from pluginsMap does
     * nothing.
     */
    suspend fun fetchReactNativeBundlesByType(type: Plugin.Type) {
        val list = PluginManager.getInstance().pluginsMap[type] ?: return

        list.filter { it.isRNPlugin && it.reactBundleUrl != null }
                .forEach {
                    fetchReactNativeBundle(it.reactBundleUrl)
                }
    }

    suspend fun getExistingReactNativeBundlePath(
            bundleURL: String,
            success: (bundlePath: String) -> Unit,
            failure: (error: Exception) -> Unit
    ) {
        // A file already on disk is returned without a download.
        if (isReactNativeBundleSaved(bundleURL)) {
            success(mapToLocalFilePath(mapToFileName(bundleURL)))
            return
        }

        fetchReactNativeBundlePath(bundleURL, success, failure)
    }

    fun getExistingReactNativeBundlePathAsync(
            bundleURL: String,
            success: (bundlePath: String) -> Unit,
            error: (error: Exception) -> Unit
    ) = GlobalScope.launch(Dispatchers.Main) {
        getExistingReactNativeBundlePath(bundleURL, success, error)
    }

    fun isReactNativeBundleSaved(bundleURL: String?) = File(mapToLocalFilePath(mapToFileName(bundleURL))).exists()

    fun mapToFileName(bundleURL: String?): String? {
        bundleURL ?: return null
        val encodedValue = URLEncoder.encode(bundleURL, "UTF-8")
        return if (!encodedValue.endsWith(".js")) "$encodedValue.js" else encodedValue
    }

    fun mapToLocalFilePath(fileName: String?) = "${context.filesDir.path}/$fileName"

    fun saveBundle(filename: String, stringToWrite: String) {
        val outputFile = File(mapToLocalFilePath(filename))
        // bufferedWriter replaces any existing file, and use closes the writer even if write
        // throws.
        outputFile.bufferedWriter().use { out ->
            out.write(stringToWrite)
        }
    }
}

/**
 * Builds a Volley GET request that uses this string as the URL and forwards the response text or
 * the error to the callbacks; the caller must add it to a request queue.
 */
fun String.request(success: (String) -> Unit, error: (Exception) -> Unit): StringRequest {
    return StringRequest(this, { success(it) }, { error(it) })
}
