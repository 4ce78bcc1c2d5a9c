/*
 * Downloads a list of URLs into local files for React Native, and can also delete a path or report
 * the app's files directory. storeFiles checks the entries, creates parent directories and builds
 * StoreOptions. downloadFiles then groups the files by URL so each distinct URL is fetched once on
 * the module's thread pool. For each group, downloadToFiles writes the first file and
 * copyToDuplicates copies it to the rest. The promise resolves with a map from each file path to a
 * success flag, or is rejected on error. The pool belongs to the module instance and is closed in
 * invalidate.
 */
package com.calletro.reactnative

import android.net.Uri
import com.calletro.di.component.ComponentProvider
import com.calletro.reactnative.utils.ContainersUtil
import com.calletro.util.APLogger
import com.calletro.util.server.GeneralOkHttpWrapper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

@ReactModule(name = ReactNativeOfflineAssetsBridge.NAME)
class ReactNativeOfflineAssetsBridge(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    companion object {
        const val NAME = "OfflineAssetsBridge"
        const val TAG = "OfflineAssetsBridge"

        private const val burstMode = true
        private const val burstModeThreads = 64

        /**
         * Public accessor over the lazy client, so the component graph is only read at the first
         * download and not when the class loads.
         */
        fun getHttpClient(): GeneralOkHttpWrapper {
            return httpClient
        }

        /**
         * Gives the delegated property's generated getter a different JVM name, so it does not
         * clash with getHttpClient() above.
         */
        @get:JvmName("lazyHttpClient")
        private val httpClient: GeneralOkHttpWrapper by lazy {
            ComponentProvider.getInstance()
                .applicationComponent.generalHttpClient
        }

        /**
         * The first file is the source and every later path gets a copy, unless it already exists
         * and overriding is off. Example: [a, b, c], override false, b exists, so only c is
         * written. Callers pass a non-empty list, because first() throws on an empty one. An
         * IOException from copyTo escapes and leaves earlier copies in place.
         */
        @Throws(IOException::class)
        fun copyToDuplicates(files: List<File>, storeOptions: StoreOptions) {
            if (files.size == 1) return

            val file = files.first()
            files.drop(1)
                .filter { !it.exists() || storeOptions.overrideExistingFiles }
                .forEach {
                    // Overwrite is forced because the filter above has already decided which
                    // targets may be replaced.
                    file.copyTo(it, true)
                }
        }

        /**
         * Returns true on success. On failure it returns false, or rethrows when abortOnFail is
         * set. When overriding is off and the first file already exists, the network is skipped
         * and only the missing copies are made from that file.
         */
        fun downloadToFiles(url: String, files: List<File>, storeOptions: StoreOptions): Boolean {
            val file = files.first()
            if (!storeOptions.overrideExistingFiles && file.exists()) {
                return try {
                    copyToDuplicates(files, storeOptions)
                    true
                } catch (e: IOException) {
                    APLogger.error(TAG, "Failed to copy $file to its copies", e)
                    if (storeOptions.abortOnFail) {
                        throw e
                    }
                    false
                }
            }

            return try {
                // Streams the response body into the first file only, and use closes both streams
                // even if copying throws.
                getHttpClient().doGetBinary(url, null).use { input ->
                    FileOutputStream(file).use { output ->
                        input.copyTo(output)
                    }
                }

                copyToDuplicates(files, storeOptions)

                true
            } catch (e: Exception) {
                // Every file in the group is deleted, including copies already made and files that
                // existed before a forced re-download.
                files.forEach {
                    it.delete()
                }
                APLogger.error(
                    TAG,
                    "Failed to download $url to $file and its copies",
                    e
                )
                if (storeOptions.abortOnFail) {
                    throw e
                }
                false
            }
        }
    }

    /**
     * One fixed pool of 64 threads per module instance, so up to 64 URLs download in parallel. The
     * threads run at minimum priority to stay behind UI work. The pool is closed with the module.
     */
    private val dispatcher: ExecutorCoroutineDispatcher =
        Executors.newFixedThreadPool(burstModeThreads) {
            Executors.defaultThreadFactory().newThread(it)
                .apply { priority = if (burstMode) Thread.MIN_PRIORITY else 1 }
        }.asCoroutineDispatcher()

    /**
     * Runs when React tears down the module and shuts down this instance's download threads.
     */
    override fun invalidate() {
        super.invalidate()
        dispatcher.close()
    }

    private fun downloadFiles(
        files: Map<File, String>,
        storeOptions: StoreOptions,
        promise: Promise
    ) {
        // launch returns at once, so the bridge call does not block, and the promise is the only
        // way the outcome reaches JS.
        CoroutineScope(dispatcher)
            .launch {
                try {
                    val startTime = System.currentTimeMillis()
                    val grouped = mutableMapOf<String, MutableList<File>>()

                    // Example: {a.png→u1, b.png→u1, c.png→u2} becomes u1→[a.png, b.png] and
                    // u2→[c.png], which means two downloads.
                    files.forEach { (file, url) ->
                        grouped.getOrPut(url) { mutableListOf() }.add(file)
                    }

                    // coroutineScope waits for every group. If one async throws (abortOnFail
                    // true), its siblings are cancelled and the exception reaches the catch below,
                    // which rejects the promise.
                    val results = coroutineScope { grouped.map { (url, files) ->
                        async { files to downloadToFiles(url, files, storeOptions) }
                    }.awaitAll() }

                    val finalResult =
                        results.flatMap { (urlFiles, success) ->
                            urlFiles.map { it.toString() to success }
                        }.toMap()

                    val elapsedTime = System.currentTimeMillis() - startTime
                    APLogger.debug(
                        TAG,
                        "Downloaded ${files.size} files from ${grouped.size} unique urls in $elapsedTime ms"
                    )
                    promise.resolve(ContainersUtil.toRN(finalResult))
                } catch (e: Exception) {
                    APLogger.error(TAG, "Failed to download files", e)
                    promise.reject("Download failed", e)
                }
            }
    }

    /**
     * Defaults are used for any key that the JS options map leaves out.
     */
    class StoreOptions {
        /**
         * When false, an existing target is kept as it is instead of being downloaded or copied
         * over.
         */
        var overrideExistingFiles: Boolean = true

        // When downloading multiple files, if one of them fails, should the whole operation be
        // aborted (an exception thrown) or continue.
        var abortOnFail: Boolean = false
    }

    @ReactMethod
    fun delete(path: String, promise: Promise) {
        val file = File(path.removePrefix("file://"))
        if (!file.exists()) {
            promise.resolve(true)
            return
        }
        // Also removes directories with their contents. A false result can follow after part of
        // the tree is already gone.
        if (file.deleteRecursively()) {
            APLogger.debug(TAG, "Deleted $path")
            promise.resolve(true)
        } else {
            APLogger.error(TAG, "Failed to delete $path")
            promise.reject("DeleteError", "Failed to delete $path")
        }
    }

    @ReactMethod
    fun getFilesDirectory(promise: Promise) {
        promise.resolve(
            Uri.fromFile(reactApplicationContext.filesDir).toString()
        )
    }

    @ReactMethod
    fun storeFiles(list: ReadableArray, options: ReadableMap, promise: Promise) {
        try {
            val files = mutableMapOf<File, String>()

            for (i in 0 until list.size()) {
                val entry = list.getMap(i)!!
                val file = File(entry.getString("file")!!.removePrefix("file://"))
                val url = entry.getString("url")!!
                files[file] = url
            }

            // Entries naming the same file collapse into one map key, so a smaller map means
            // duplicates. The return inside the inline lambda leaves storeFiles after rejecting,
            // so check itself never throws here.
            check(files.size == list.size()) {
                APLogger.error(TAG, "List contains duplicate file names")
                promise.reject("InvalidArgument", "List contains duplicate file names")
                return
            }

            // All parent directories are prepared before any download starts. The first one that
            // is missing and cannot be made stops the call, and directories made before it are
            // left in place.
            val dirs = files.keys.mapNotNull { it.parentFile }.distinct()
            dirs.firstOrNull { !it.exists() && !it.mkdirs() }?.let { dir ->
                APLogger.error(
                    TAG,
                    "Failed to create directory $dir"
                )
                promise.reject("IOError", "Failed to create directory $dir")
                return
            }

            val storeOptions = StoreOptions().apply {
                if (options.hasKey("overrideExistingFiles")) {
                    overrideExistingFiles = options.getBoolean("overrideExistingFiles")
                }
                if (options.hasKey("abortOnFail")) {
                    abortOnFail = options.getBoolean("abortOnFail")
                }
            }

            // The promise is settled later from the pool, not by this method.
            downloadFiles(files, storeOptions, promise)
        } catch (e: Exception) {
            APLogger.error(TAG, "Store failed", e)
            promise.reject("StoreFailed", e)
        }
    }

    override fun getName(): String {
        return NAME
    }
}
