/*
 * Exposes JSON resources and layout selection to the React Native JavaScript side, answering each
 * call through a Promise. getFile turns a type string into a RequestedFileType. Plugin
 * configurations can be answered from saved app data. Other types are built into a URL, fetched
 * through LoaderCache on an IO coroutine, and the promise is resolved with the file text or
 * rejected. switchLayout fetches a layout's layout and cell-styles files in parallel and writes
 * the id to "active_layout_id" only when both are non-empty. Later Layout and CellStyles requests
 * then read that id, falling back to "default_layout_id".
 */
package com.calletro.ui.quickbrick.modules

import com.calletro.storage.LocalStorage
import com.calletro.loader.LoaderCache
import com.calletro.ui.loaders.utility.CellStylesJsonUrl
import com.calletro.ui.loaders.utility.JsonResourceUrlBuilder
import com.calletro.ui.loaders.utility.LayoutJsonUrl
import com.calletro.ui.loaders.utility.PipesEndpointJsonUrl
import com.calletro.ui.loaders.utility.StylesJsonUrl
import com.calletro.ui.quickbrick.modules.ReactNativeAppLoaderBridge.RequestedFileType.Companion.retrieveFileWithCustomLogic
import com.calletro.util.APLogger
import com.calletro.util.AppData
import com.calletro.zapp.quickbrick.loader.DataLoader
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class ReactNativeAppLoaderBridge internal constructor(
        context: ReactApplicationContext
) : ReactContextBaseJavaModule(context) {

    override fun getName() = NAME

    /**
     * Each constant pairs the type string sent from JavaScript with a flag telling getFile to try
     * retrieveFileWithCustomLogic before fetching. Only PluginConfigurations sets the flag.
     */
    enum class RequestedFileType(
            val key: String,
            val isSpecificHandlingRequired: Boolean
    ) {
        Layout(KEY_LAYOUT_TYPE, false),
        Styles(KEY_STYLES_TYPE, false),
        CellStyles(KEY_CELL_STYLES_TYPE, false),
        PluginConfigurations(KEY_PLUGIN_CONFIGURATIONS_TYPE, true),
        RemoteConfiguration(KEY_REMOTE_CONFIGURATION_TYPE, false),
        PipesEndpoint(KEY_PIPES_ENDPOINT_TYPE, false);

        companion object {
            /**
             * This is a linear search over the constants. An unknown key gives null, which getFile
             * treats as unsupported and rejects.
             */
            fun fromKeyToType(key: String): RequestedFileType? {
                return values().find { it.key == key }
            }

            /**
             * Returns true only after it has already resolved the promise. False means the caller
             * must still fetch the file. For PluginConfigurations, a null or empty saved property
             * falls through to false.
             */
            fun RequestedFileType.retrieveFileWithCustomLogic(promise: Promise): Boolean {
                if (this.isSpecificHandlingRequired){
                    when (this) {
                        PluginConfigurations -> {
                            val savedPluginConfiguration = AppData.getProperty(
                                    "remote_plugin_configurations", null
                            )

                            if (!savedPluginConfiguration.isNullOrEmpty()) {
                                promise.resolve(savedPluginConfiguration)
                                return true
                            }
                        }
                        else -> {}
                    }
                }

                return false
            }
        }
    }

    /**
     * Runs on GlobalScope with the IO dispatcher, so the bridge call returns at once and the
     * promise is settled later from the coroutine. An empty or null value rejects, any exception
     * rejects with its cause, and otherwise the file text is resolved.
     */
    private fun fetchFile(url: String, promise: Promise) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                coroutineScope {
                    val file = LoaderCache.default.fetch(url, url)
                    if (file.value.isNullOrEmpty()) {
                        "not possible to get requested file for url $url".apply {
                            APLogger.error(TAG, this)
                            promise.reject(TAG, this)
                        }

                    } else {
                        promise.resolve(file.value)
                    }
                }
            } catch (e: Exception) {
                "Failed to get requested file for url $url".apply {
                    APLogger.error(TAG, this, e)
                    promise.reject(TAG, this, e)
                }
            }
        }
    }

    private fun fetchNewLayoutFiles(
            layoutUrl: String,
            cellStylesUrl: String,
            layoutId: String,
            promise: Promise
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try { coroutineScope {
                // Both async blocks share this flag and can only clear it. It is read only after
                // awaitAll, so both fetches have finished by then.
                var isAllSucceed = true
                val layoutJob = async {
                    val layoutFile = LoaderCache.default.fetch(layoutUrl, layoutUrl)
                    if (layoutFile.value.isNullOrEmpty()) {
                        APLogger.error(TAG, "Failed to load switched layout.json for $layoutUrl")
                        isAllSucceed = false
                    }
                }

                val cellStylesJob = async {
                    val cellStyleFile = LoaderCache.default.fetch(cellStylesUrl, cellStylesUrl)
                    if (cellStyleFile.value.isNullOrEmpty()) {
                        APLogger.error(TAG, "Failed to load switched cellStyles.json for $cellStylesUrl")
                        isAllSucceed = false
                    }
                }

                // Waits for both fetches. If either throws, coroutineScope cancels the other and
                // the exception reaches the outer catch, which rejects the promise.
                awaitAll(layoutJob, cellStylesJob)

                // The id is stored only when both files loaded. After a failed switch, Layout and
                // CellStyles requests keep using the previous layout id.
                if (isAllSucceed) {
                    LocalStorage.set("active_layout_id", layoutId)
                    promise.resolve(true)
                } else {
                    promise.reject(TAG, "Failed to get switched layout files for layoutId $layoutId")
                }
            } } catch (e: Exception) {
                "Failed to get switched layout files for layoutId $layoutId, $layoutUrl, $cellStylesUrl".apply {
                    APLogger.error(TAG, this, e)
                    promise.reject(TAG, this, e)
                }
            }
        }
    }

    private fun getCurrentLayoutIdFromStorage(): String? {
        // Prefers the id written by switchLayout and falls back to the default id. The result is
        // null if neither is stored.
        return LocalStorage.get("active_layout_id") ?: getDefaultLayoutIdFromStorage()
    }

    private fun getDefaultLayoutIdFromStorage(): String? {
        return LocalStorage.get("default_layout_id")
    }

    @ReactMethod
    fun getCurrentLayoutId(promise: Promise) {
        // Resolves null to JavaScript when no layout id has been stored yet.
        promise.resolve(getCurrentLayoutIdFromStorage())
    }

    @ReactMethod
    fun getDefaultLayoutId(promise: Promise) {
        promise.resolve(getDefaultLayoutIdFromStorage())
    }

    @ReactMethod
    fun getFile(type: String, map: ReadableMap? = null, promise: Promise) {

        val requestedFileType = RequestedFileType.fromKeyToType(type)
        // The && chain short-circuits, so custom logic runs only for flagged types. If it resolved
        // the promise, returning here stops a second settlement by fetchFile.
        if (requestedFileType != null
                && requestedFileType.isSpecificHandlingRequired
                && requestedFileType.retrieveFileWithCustomLogic(promise)) {
            return
        }

        val resolvedRequestedFileUrl = JsonResourceUrlBuilder().run {
            when (requestedFileType) {
                // This branch is reached when no saved plugin configuration exists. It logs an
                // error but still fetches from DataLoader's plugins URL.
                RequestedFileType.PluginConfigurations -> {
                    APLogger.error(TAG, "PluginConfigurations should be handled by isSpecificHandlingRequired")
                    DataLoader.getPluginsUrl()
                }
                RequestedFileType.RemoteConfiguration -> DataLoader.getRemoteConfigurationUrl()
                RequestedFileType.Layout -> {
                    // layoutIdToUse is null only when neither the active nor the default id is
                    // stored.
                    val layoutIdToUse = getCurrentLayoutIdFromStorage() ?: getDefaultLayoutIdFromStorage()
                    getUrl(LayoutJsonUrl(layoutIdToUse))
                }
                RequestedFileType.CellStyles -> {
                    val layoutIdToUse = getCurrentLayoutIdFromStorage() ?: getDefaultLayoutIdFromStorage()
                    getUrl(CellStylesJsonUrl(layoutIdToUse))
                }
                RequestedFileType.Styles -> getUrl(StylesJsonUrl())
                RequestedFileType.PipesEndpoint -> getUrl(PipesEndpointJsonUrl())
                else -> {
                    "requested type $type is not supported or missing".apply {
                        // This also covers a null type from an unknown key. Because run and apply
                        // are inline, return leaves getFile itself, so fetchFile is never called
                        // after the rejection.
                        APLogger.error(TAG, this)
                        promise.reject(TAG, this)
                        return
                    }
                }
            }
        }
        // Every branch that reaches here has produced a URL, and the promise is handed to the
        // coroutine to settle.
        fetchFile(resolvedRequestedFileUrl, promise)
    }

    @ReactMethod
    fun switchLayout(layoutId: String, map: ReadableMap? = null, promise: Promise) {
        // One builder yields both URLs for the same layoutId. The id is not validated here, so an
        // unknown id shows up only as a fetch failure and a rejection.
        val builder = JsonResourceUrlBuilder()
        val layoutUrl = builder.getUrl(LayoutJsonUrl(layoutId))
        val cellStyleUrl = builder.getUrl(CellStylesJsonUrl(layoutId))
        fetchNewLayoutFiles(layoutUrl, cellStyleUrl, layoutId, promise)
    }

    companion object {
        /**
         * React Native uses this name, returned by getName, to find the module from JavaScript.
         */
        private const val NAME = "AppLoaderBridge"
        private const val TAG = "AppLoaderBridge"

        /**
         * The constants here are the type strings getFile accepts from JavaScript, matched exactly
         * by fromKeyToType.
         */
        const val KEY_LAYOUT_TYPE = "layout"

        const val KEY_STYLES_TYPE = "styles"

        const val KEY_CELL_STYLES_TYPE = "cellStyles"

        const val KEY_PLUGIN_CONFIGURATIONS_TYPE = "pluginConfigurations"

        const val KEY_REMOTE_CONFIGURATION_TYPE = "remoteConfigurations"

        const val KEY_PIPES_ENDPOINT_TYPE = "pipesEndpoints"

    }
}
