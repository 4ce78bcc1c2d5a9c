/*
 * Exposes SessionStorage to JavaScript as the "SessionStorage" module; each call uses either the
 * default store or a named namespace and resolves its Promise right away.
 */
package com.calletro.reactnative

import com.calletro.session.SessionStorage
import com.calletro.util.StringUtil
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ReactNativeSessionStorageBridge(context: ReactApplicationContext)
    : ReactContextBaseJavaModule(context) {

    override fun getName(): String = "SessionStorage"

    @ReactMethod
    fun getAllItems(namespace: String?, result: Promise) {
        // The namespace is passed through as given, null included, unlike in the other methods.
        result.resolve(SessionStorage.getAll(namespace))
    }

    @ReactMethod
    fun getItem(key: String, namespace: String?, result: Promise) {
        // The namespaced overloads are reached only when StringUtil.isEmpty reports a namespace
        // present, which the !! relies on.
        val value = if (StringUtil.isEmpty(namespace)) SessionStorage.get(key)
        else SessionStorage.get(key, namespace!!)

        result.resolve(value)
    }

    @ReactMethod
    fun removeItem(key: String, namespace: String?, result: Promise) {

        if (StringUtil.isEmpty(namespace)) SessionStorage.remove(key)
        else SessionStorage.remove(key, namespace!!)

        // Resolves true without any result from storage; setItem does the same.
        result.resolve(true)
    }

    @ReactMethod
    fun setItem(key: String, value: String?, namespace: String?, result: Promise) {
        if (StringUtil.isEmpty(namespace)) SessionStorage.set(key, value)
        else SessionStorage.set(key, value, namespace!!)

        result.resolve(true)
    }
}
