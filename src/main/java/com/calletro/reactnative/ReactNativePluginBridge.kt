/*
 * Exposes a plugin's configuration to JS under the module name "ZappPlugin". getConfiguration
 * looks up the initiated plugin by id through PluginManager. If the plugin, its plugin object or
 * its configuration is missing or empty, the call rejects. Otherwise each string value is
 * converted by StringMapper.getRealTypeFromString and pushed into a new map with
 * DataUtils.pushToReactMap.
 */
package com.calletro.reactnative

import com.calletro.plugin_manager.PluginManager
import com.calletro.reactnative.utils.DataUtils
import com.calletro.reactnative.utils.StringMapper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap

class ReactNativePluginBridge(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    companion object {
        const val TAG = "ReactNativePluginBridge"
        /**
         * The same code and message cover both an unknown plugin and an empty configuration, so JS
         * cannot tell the two apart.
         */
        const val ERROR_CODE = "404"
        const val ERROR_MESSAGE = "Plugin doesn't exist or configuration is empty"
    }

    @ReactMethod
    fun getConfiguration(pluginID: String, resultPromise: Promise) {
        val initiatedPlugin = PluginManager.getInstance().getInitiatedPlugin(pluginID)
        val configuration = initiatedPlugin?.plugin?.configuration
        if (configuration === null || configuration.isEmpty()) {
            resultPromise.reject(ERROR_CODE, ERROR_MESSAGE)
        } else {
            val returnedMap: WritableMap = WritableNativeMap()
            for ((key, value) in configuration) {
                DataUtils.pushToReactMap(returnedMap, key, StringMapper.getRealTypeFromString(value))
            }
            resultPromise.resolve(returnedMap)
        }
    }

    override fun getName(): String {
        return "ZappPlugin"
    }
}
