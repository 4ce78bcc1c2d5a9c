/*
 * Forwards plugin enable, disable and status calls from JS to the PluginManager singleton under
 * the module name "PluginsManagerBridge". Type strings are converted with Plugin.Type.fromStr
 * before the all-plugins calls. Each enable or disable method resolves true when the manager
 * returns true. Otherwise it rejects with its own error code and a message naming the type or id.
 */
package com.calletro.reactnative

import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ReactNativePluginManagerBridge(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    @ReactMethod
    fun disableAllPlugins(type: String, promise: Promise) {
        val result = PluginManager.getInstance()
            .disableAllPlugins(Plugin.Type.fromStr(type))
        if (result) {
            promise.resolve(true)
        } else {
            // The explicit null as Throwable? picks the reject overload that takes a Throwable,
            // since a bare null would match more than one overload.
            promise.reject("disable_all_plugins", "Failed to disable all plugins with type: $type", null as Throwable?)
        }
    }

    @ReactMethod
    fun disablePlugin(pluginId: String, promise: Promise) {
        val result = PluginManager.getInstance().disablePlugin(pluginId)
        if (result) {
            promise.resolve(true)
        } else {
            promise.reject("disable_plugin", "Failed to disable plugin with id: $pluginId", null as Throwable?)
        }
    }

    @ReactMethod
    fun enableAllPlugins(type: String, promise: Promise) {
        val result = PluginManager.getInstance().enableAllPlugins(Plugin.Type.fromStr(type))
        if (result) {
            promise.resolve(true)
        } else {
            promise.reject("enable_all_plugins", "Failed to enable all plugins with type: $type", null as Throwable?)
        }
    }

    @ReactMethod
    fun enablePlugin(pluginId: String, promise: Promise) {
        val result = PluginManager.getInstance().enablePlugin(pluginId)
        if (result) {
            promise.resolve(true)
        } else {
            // JS sees the code "enable_plugins" when a single plugin fails to enable.
            promise.reject("enable_plugins", "Failed to enable plugin with id: $pluginId", null as Throwable?)
        }
    }

    @ReactMethod
    fun isPluginEnabled(pluginId: String, promise: Promise) {
        // Resolves with the manager's boolean as it is, and this method never rejects.
        val result = PluginManager.getInstance().isPluginEnabled(pluginId)
        promise.resolve(result)
    }

    override fun getName(): String {
        return "PluginsManagerBridge"
    }
}
