/*
 * Tests the plugin manager and the React Native bridges built on it: loading plugins from JSON,
 * enabling them by ID and type, push tag calls, and the consent hook chain. Each test starts from
 * a configuration of three plugins, one of them with a class that cannot be found, with every type
 * enabled. Bridge results go to one recording proxy `Promise`, so each test compares the ordered
 * list of resolve and reject calls.
 */
package com.calletro.plugin_manager

import android.app.Activity
import android.app.Application
import callback.ConsentCallback
import com.calletro.plugin_manager.cmp.ConsentManager
import com.calletro.plugin_manager.cmp.IUserConsent
import com.calletro.reactnative.ReactNativePluginBridge
import com.calletro.reactnative.ReactNativePluginManagerBridge
import com.calletro.reactnative.ReactNativePushBridge
import com.calletro.ui.utils.ConsentHookExecutor
import com.calletro.util.AppContext
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PluginManagerTest {
    /**
     * Every promise call is appended as the method name plus its first argument, such as "resolve
     * true" or "reject 404".
     */
    private val calls = mutableListOf<String>()
    /**
     * `args` is null for a call without arguments, hence `firstOrNull` behind a safe call.
     */
    private val promise = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, args ->
        calls.add("${m.name} ${args?.firstOrNull()}"); null
    } as Promise
    /**
     * Created on first use, so tests that never touch a bridge never build it.
     */
    private val context by lazy { ReactApplicationContext(RuntimeEnvironment.getApplication()) }

    @Before
    fun load() {
        AppContext.set(RuntimeEnvironment.getApplication())
        // "push" and "broken" are both push plugins; "consent" has no type. "broken" names a class
        // that does not exist.
        PluginManager.getInstance().setRemotePluginConfiguration("""[
            {"identifier": "push", "name": "Push", "type": "push", "className": "stubs.plugins.InMemoryPushProvider",
             "configuration": {"badge": true, "retries": 3, "localizations": {"en": {"k": "v"}}}},
            {"identifier": "consent", "name": "Consent", "className": "stubs.plugins.CompletingConsentNotice"},
            {"identifier": "broken", "type": "push", "className": "no.such.Plugin"}]""")
        // Enables every plugin type before each test, so the disable checks start from an enabled
        // state.
        Plugin.Type.values().forEach { PluginManager.getInstance().enableAllPlugins(it) }
    }

    @Test
    fun pluginsAreBuiltFromTheJsonAndSwitchedOnAndOffByIdAndType() {
        val manager = PluginManager.getInstance()
        // Push plugins keep their configuration order, and the unloadable one is still listed.
        assertEquals(listOf("push", "broken"), manager.pluginsMap[Plugin.Type.PUSH]!!.map { it.identifier })
        // Only the plugin whose class could not be loaded has no instance.
        assertEquals(listOf(true, true, false), manager.allInitiatedPlugins.map { it.instance != null })
        // Configuration values become strings: `true` → "true", `3` → "3", and a nested object →
        // its JSON text.
        assertEquals(mapOf("badge" to "true", "retries" to "3", "localizations" to """{"en":{"k":"v"}}"""),
            manager.getPlugin("push").configuration)

        val bridge = ReactNativePluginManagerBridge(context)
        bridge.disablePlugin("consent", promise)
        bridge.isPluginEnabled("consent", promise)
        // Once disabled, the consent plugin drops out of the list of consent plugins.
        assertEquals(emptyList<IUserConsent>(), ConsentManager.getConsentPlugins())
        bridge.enableAllPlugins("GENERAL", promise)
        bridge.isPluginEnabled("consent", promise)
        bridge.disablePlugin("nope", promise)
        bridge.enableAllPlugins("nope", promise)
        ReactNativePluginBridge(context).getConfiguration("nope", promise)
        // The expected order is: disable consent resolves true; its enabled check then resolves
        // false; enabling the GENERAL type resolves true and turns consent back on, so the next
        // check resolves true; an unknown ID, type or configuration each rejects with its own
        // code.
        assertEquals(listOf("resolve true", "resolve false", "resolve true", "resolve true", "reject disable_plugin",
            "reject enable_all_plugins", "reject 404"), calls)
    }

    @Test
    fun pushTagsAreRegisteredAndUnregisteredThroughThePushPlugins() {
        val bridge = ReactNativePushBridge(context)
        // Registering two tags and then removing one both resolve true. An empty tag list rejects
        // with error_add_tags, and removing a tag after all push plugins are disabled rejects with
        // error_remove_tags.
        bridge.registerTags(JavaOnlyArray.of("news", "sport"), promise)
        bridge.unregisterTags(JavaOnlyArray.of("news"), promise)
        bridge.registerTags(JavaOnlyArray(), promise)
        PluginManager.getInstance().disableAllPlugins(Plugin.Type.PUSH)
        bridge.unregisterTags(JavaOnlyArray.of("sport"), promise)
        assertEquals(listOf("resolve true", "resolve true", "reject error_add_tags", "reject error_remove_tags"), calls)
    }

    @Test
    fun consentHooksRunInOrderAndReportCompletion() {
        // The activity is only constructed, not set up; the hooks just receive it.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val first = object : IUserConsent {
            override fun presentStartupNotice(activity: Activity, listener: IUserConsent.IListener) {
                calls.add("first"); listener.onComplete()
            }
        }
        val failing = object : IUserConsent {
            override fun presentStartupNotice(activity: Activity, listener: IUserConsent.IListener) {
                calls.add("failing"); listener.onError("declined", null)
            }
        }
        val done = object : ConsentCallback {
            override fun onComplete() { calls.add("complete") }
            override fun onError(e: Throwable) { calls.add("error ${e.message}") }
        }
        // The executor runs its hooks as it is constructed. Here `first` completes and then the
        // configured consent plugin completes without recording anything, so the callback gets
        // "complete".
        ConsentHookExecutor(activity, listOf(first) + ConsentManager.getConsentPlugins(), done)
        // `failing` reports "declined" and the chain stops: `first` is not called again, and the
        // callback gets an error carrying that message.
        ConsentHookExecutor(activity, listOf(failing, first), done)
        assertEquals(listOf("first", "complete", "failing", "error declined"), calls)
    }
}
