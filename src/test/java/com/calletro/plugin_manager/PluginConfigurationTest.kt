/*
 * Checks that plugin configuration values keep their JSON types on the way to JS through the React
 * Native plugin bridge, and that a fractional number keeps its fraction on the way back to JSON. A
 * configuration string is loaded into the plugin manager, and `getConfiguration` is called with a
 * proxy `Promise` that keeps the resolved map.
 */
package com.calletro.plugin_manager

import android.app.Application
import com.calletro.reactnative.ReactNativePluginBridge
import com.calletro.reactnative.utils.ConversionUtils
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PluginConfigurationTest {
    @Test
    fun configurationValuesReachJsAsTypedValues() {
        // The configuration mixes a string, a boolean, an integer, a fraction, a nested object and
        // a large millisecond timestamp, so each type conversion is exercised.
        PluginManager.getInstance().setRemotePluginConfiguration("""[{"identifier": "push", "className": "stubs.plugins.InMemoryPushProvider",
            "configuration": {"key": "abc", "badge": true, "retries": 3, "ratio": 0.5, "localizations": {"en": {"k": "v"}}, "window": {"from": 1700000000000}}}]""")
        var resolved: ReadableMap? = null
        // A dynamic proxy implements `Promise`: only `resolve` stores its map, and every call
        // returns null.
        val promise = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, args ->
            if (m.name == "resolve") resolved = args[0] as ReadableMap; null
        } as Promise
        // The map is read right after this call, so the test relies on the bridge resolving before
        // it returns.
        ReactNativePluginBridge(ReactApplicationContext(RuntimeEnvironment.getApplication())).getConfiguration("push", promise)
        val map = resolved!!
        assertEquals(listOf("abc", true, 3, 0.5, "v"), listOf(map.getString("key"), map.getBoolean("badge"), map.getInt("retries"),
            map.getDouble("ratio"), map.getMap("localizations")!!.getMap("en")!!.getString("k")))
        // The large integer 1700000000000 must come through as the double 1.7e12, compared with
        // zero tolerance.
        assertEquals(1.7e12, map.getMap("window")!!.getDouble("from"), 0.0)
        // and a JS map's fraction survives the way back to JSON
        assertEquals(2.5, ConversionUtils.readableMapToJson(JavaOnlyMap.of("price", 2.5)).getDouble("price"), 0.0)
    }
}
