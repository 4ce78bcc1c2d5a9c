/*
 * Runs the session-storage, event-bus, plugin-manager, plugin-configuration and push bridges in
 * one test on the running app's single React context, so each section sees the state left by app
 * start and by the sections before it. Every asynchronous call goes through settle, whose pair
 * holds the resolved value first and the rejection message second. The event-bus section joins
 * both sides: a native subscriber registered on EventBus and a JS subscription made through the
 * bridge. What JS receives is read from the calls that ReactNativeRuntime records.
 */
package com.calletro.reactnative

import android.os.Build
import com.calletro.eventbus.CallbackRegistry
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import events.Event
import events.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ReactNativeRuntime
import stubs.RunningApp
import stubs.RunningApp.settle

/** Session storage, event bus, plug-ins and push through the module instances the host created for the JS side of the started app. */
@RunWith(RobolectricTestRunner::class)
class HostModulesTest {

    @Test
    fun sessionEventBusPluginAndPushModulesAnswerAsJsCallsThem() {
        val context = RunningApp.reactContext()

        // SessionStorage: filled with device and app info at start; set, get, remove, all items.
        val session = RunningApp.module<ReactNativeSessionStorageBridge>(context)
        // The device values were stored at start, and here they are read once with a null
        // namespace and once with an empty one.
        assertEquals(Build.MODEL, settle { session.getItem("deviceModel", null, it) }.first)
        assertEquals("android", settle { session.getItem("os_type", "", it) }.first)
        assertEquals(true, settle { session.setItem("k", "v", "ns", it) }.first)
        // For one namespace, getAllItems answers a JSON object string. With null it answers every
        // namespace, each nested under its name.
        assertEquals("""{"k":"v"}""", settle { session.getAllItems("ns", it) }.first)
        assertTrue((settle { session.getAllItems(null, it) }.first as String).contains("\"ns\":{\"k\":\"v\"}"))
        assertEquals(true, settle { session.removeItem("k", "ns", it) }.first)
        assertEquals(null, settle { session.getItem("k", "ns", it) }.first)
        // An unknown namespace answers an empty string rather than null.
        assertEquals("", settle { session.getAllItems("no.such.namespace", it) }.first)

        // Event bus: JS subscribes and posts; a native subscriber and the JS one get only their type and source.
        val bus = RunningApp.module<ReactNativeEventBusBridge>(context)
        val native = mutableListOf<Any?>()
        // This native subscriber takes type j8 from source js only.
        EventBus.callbackRegistry.subscribeCallback("j8", object : CallbackRegistry.ICallbackReceiver<Any> {
            override fun receive(event: Event<Any>) { native.add(event.data) }
        }, Any::class.java, source = "js")
        // The map's keys are sources and its values the event types to forward. subscribe resolves
        // with the subscription id.
        assertEquals("sub", settle { bus.subscribe("sub", JavaOnlyMap.of("js", JavaOnlyArray.of("j8")), it) }.first)
        // Subscribing again with an id already in use rejects.
        assertEquals("Subscription sub already exist", settle { bus.subscribe("sub", JavaOnlyMap(), it) }.second)
        // The three posts vary source and type, and only js/j8 matches both subscriptions. Each
        // post still resolves true.
        for ((source, type) in listOf("js" to "j8", "other" to "j8", "js" to "other")) {
            assertEquals(true, settle { bus.postEvent(JavaOnlyMap.of("type", type, "source", source, "data", "$source/$type"), it) }.first)
        }
        // Native delivery is asynchronous, so the test waits until something has arrived.
        RunningApp.idleUntil { native.isNotEmpty() }
        assertEquals(listOf("js/j8"), native)
        // An emit to JS is recorded with the subscription id as its first argument and the event
        // map as its second.
        val emitted = ReactNativeRuntime.calls.filter { it.method == "emit" && it.args[0] == "sub" }
        assertEquals(listOf("js/j8"), emitted.map { (it.args[1] as ReadableMap).getString("data") })
        assertEquals(true, settle { bus.unsubscribe("sub", it) }.first)

        // ZappPlugin configuration and PluginsManagerBridge enable/disable/is-enabled.
        val plugins = RunningApp.module<ReactNativePluginManagerBridge>(context)
        // The push plugin's configuration map carries its provider key.
        assertEquals("in-memory", (settle { RunningApp.module<ReactNativePluginBridge>(context).getConfiguration("push", it) }.first as ReadableMap).getString("provider"))
        assertEquals(true, settle { plugins.disablePlugin("consent", it) }.first)
        assertEquals(false, settle { plugins.isPluginEnabled("consent", it) }.first)
        assertEquals(true, settle { plugins.enablePlugin("consent", it) }.first)
        assertEquals(true, settle { plugins.isPluginEnabled("consent", it) }.first)
        // An empty id rejects, and the id is appended to the message, which is why the message
        // ends empty here.
        assertEquals("Failed to enable plugin with id: ", settle { plugins.enablePlugin("", it) }.second)

        // Push tags through the push plug-ins: registered, unregistered (an unknown one too), listed.
        val push = RunningApp.module<ReactNativePushBridge>(context)
        assertEquals(true, settle { push.registerTags(JavaOnlyArray.of("news", "sport"), it) }.first)
        // Unregistering a tag that was never registered still resolves true, and only sport stays
        // listed.
        assertEquals(true, settle { push.unregisterTags(JavaOnlyArray.of("news", "never-registered"), it) }.first)
        assertEquals(listOf("sport"), (settle { push.getRegisteredTags(it) }.first as ReadableArray).toArrayList())
    }
}
