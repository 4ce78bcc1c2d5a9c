/*
 * Exposes LocalStorage to JavaScript under the module name "LocalStorage", with plain and secure
 * (keychain) variants of get, set and remove, plus whole-namespace reads and removal. Each method
 * takes an optional namespace. When StringUtil.isEmpty reports it empty, the overload without a
 * namespace is called; otherwise the namespaced overload gets it. Results reach JS only through
 * the Promise.
 */
package com.calletro.reactnative

import com.calletro.reactnative.utils.ContainersUtil
import com.calletro.storage.LocalStorage
import com.calletro.util.StringUtil
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ReactNativeLocalStorageBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    @ReactMethod
    fun getAllItems(namespace: String?, result: Promise) {
        // Same as getNamespace: with an empty namespace it returns the map of the overload without
        // a namespace.
        this.getNamespace(namespace, result)
    }

    @ReactMethod
    fun getItem(key: String, namespace: String?, result: Promise) {
        // The !! runs only after isEmpty returned false, so it only sees a namespace that was
        // given. An absent key resolves the promise with null.
        val item: String? = if (StringUtil.isEmpty(namespace)) {
            LocalStorage.get(key)
        } else {
            LocalStorage.get(key, namespace!!)
        }
        result.resolve(item)
    }

    @ReactMethod
    fun getKeychainItem(key: String, namespace: String?, result: Promise) {
        // Reads through getSecure, a separate call from the plain get that getItem uses.
        val item: String? = if (StringUtil.isEmpty(namespace)) {
            LocalStorage.getSecure(key)
        } else {
            LocalStorage.getSecure(key, namespace!!)
        }
        result.resolve(item)
    }

    @ReactMethod
    fun getNamespace(namespace:String?, result: Promise) {

        val item: Map<String, *>?  = if (StringUtil.isEmpty(namespace)) {
            LocalStorage.getNamespace()
        } else {
            LocalStorage.getNamespace(namespace!!)
        }

        // A null namespace map resolves to null, not to an empty map. Otherwise
        // ContainersUtil.toRN converts the Map before it is resolved.
        if (item == null) {
            result.resolve(null)
        } else {
            result.resolve(ContainersUtil.toRN(item))
        }
    }

    @ReactMethod
    fun removeItem(key: String, namespace:String?, result: Promise) {
        if (StringUtil.isEmpty(namespace)) {
            LocalStorage.remove(key)
        } else {
            LocalStorage.remove(key, namespace!!)
        }
        // Resolves true once remove returns; the result does not show whether the key existed.
        result.resolve(true)
    }

    @ReactMethod
    fun removeKeychainItem(key: String, namespace:String?, result: Promise) {
        if (StringUtil.isEmpty(namespace)) {
            LocalStorage.removeSecure(key)
        } else {
            LocalStorage.removeSecure(key, namespace!!)
        }
        result.resolve(true)
    }

    @ReactMethod
    fun removeNamespace(namespace:String?, result: Promise) {
        if (StringUtil.isEmpty(namespace)) {
            LocalStorage.removeNamespace()
        } else {
            LocalStorage.removeNamespace(namespace!!)
        }
        result.resolve(true)
    }

    @ReactMethod
    fun setItem(key: String, value:String?, namespace:String?, result: Promise) {
        // value may be null and is passed to set unchanged.
        if (StringUtil.isEmpty(namespace)) {
            LocalStorage.set(key, value)
        } else {
            LocalStorage.set(key, value, namespace!!)
        }
        result.resolve(true)
    }

    @ReactMethod
    fun setKeychainItem(key: String, value:String?, namespace:String?, result: Promise) {
        // Writes through setSecure, so the value is read back by getKeychainItem, not by getItem.
        if (StringUtil.isEmpty(namespace)) {
            LocalStorage.setSecure(key, value)
        } else {
            LocalStorage.setSecure(key, value, namespace!!)
        }
        result.resolve(true)
    }

    override fun getName(): String {
        // JavaScript finds this module by this name, not by the class name.
        return "LocalStorage"
    }
}
