/*
 * Drives three groups of React Native modules taken from the running app: the offline-assets
 * bridge writing CDN files under the app's files directory, the analytics bridge handing events to
 * the agent the plugin manager initiated, and the app-data, orientation and focus-deactivator
 * modules. RunningApp.module fetches each module instance the host created, and settle turns a
 * promise or callback call into a pair whose first holds the resolved value and whose second holds
 * the rejection message. All three tests share the one running app, so shared state such as the
 * agent's received list is cleared before it is compared.
 */
package com.calletro.reactnative

import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.calletro.plugin_manager.PluginManager
import com.calletro.ui.quickbrick.components.ChildrenFocusDeactivatorManager
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.RunningApp
import stubs.RunningApp.settle
import stubs.StubCdn
import stubs.plugins.InMemoryAnalyticsAgent
import java.io.File

/** Offline assets, analytics and app data through the module instances the host created for the running app. */
@RunWith(RobolectricTestRunner::class)
class AssetsAnalyticsAppDataModulesTest {

    // Offline assets: files from the CDN into the files directory, kept or overridden, deleted; a failing URL under abortOnFail.
    @Test
    fun offlineAssetsStoreCdnFilesInTheFilesDirectory_andRejectAFailingUrlUnderAbortOnFail() {
        val bridge = RunningApp.module<ReactNativeOfflineAssetsBridge>()
        val dir = settle { bridge.getFilesDirectory(it) }.first as String
        // Each entry pairs the destination file under the assets folder with the URL it is fetched
        // from, and storeFiles receives an array of these maps.
        fun entry(name: String, path: String) = JavaOnlyMap.of("file", "$dir/assets/$name", "url", "https://localhost/$path")
        // An empty options map means the defaults, under which an existing file is overwritten, as
        // the later store with unchanged options shows.
        fun store(options: JavaOnlyMap, vararg entries: JavaOnlyMap) = settle { bridge.storeFiles(JavaOnlyArray.of(*entries), options, it) }
        val styles = File(dir.removePrefix("file://"), "assets/styles.json")
        val stylesPath = "zapp/accounts/lanrelix/apps/com.lanrelix/google_play/1.1/styles/styles.json"
        // The expected content is read straight from the CDN root on disk, so the comparison does
        // not depend on the bridge's own reading of it.
        val cdnStyles = File(StubCdn.ROOT, stylesPath).readText()

        assertEquals(mapOf(styles.path to true, "${styles.parent}/copy.json" to true),
            (store(JavaOnlyMap(), entry("styles.json", stylesPath), entry("copy.json", stylesPath)).first as ReadableMap).toHashMap())
        assertEquals(cdnStyles, File(styles.parent, "copy.json").readText())
        // The local edit is the marker: with overrideExistingFiles false it must survive the
        // store, and with default options it is replaced by the CDN copy.
        styles.writeText("kept")
        store(JavaOnlyMap.of("overrideExistingFiles", false), entry("styles.json", stylesPath))
        assertEquals("kept", styles.readText())
        store(JavaOnlyMap(), entry("styles.json", stylesPath))
        assertEquals(cdnStyles, styles.readText())

        // Without abortOnFail, a missing CDN file still resolves, and its path is marked false in
        // the result map.
        assertEquals(false, (store(JavaOnlyMap(), entry("gone.json", "nope.json")).first as ReadableMap).getBoolean("${styles.parent}/gone.json"))
        // With abortOnFail, the same request rejects instead, and the message carries the 404
        // status.
        assertEquals("java.lang.Throwable: Request failed with error code: 404", store(JavaOnlyMap.of("abortOnFail", true), entry("gone.json", "nope.json")).second)

        // Deleting the assets folder resolves true and removes the files inside it.
        assertEquals(true, settle { bridge.delete("$dir/assets", it) }.first)
        assertFalse(styles.exists())
    }

    // Analytics: events from JS reach the agent the app's plugin configuration names, through its mapper rules.
    @Test
    fun analyticsBridgeHandsEventsToTheAppsAgent() {
        val bridge = RunningApp.module<AnalyticsBridge>()
        // The agent is the instance the plugin manager initiated for the analytics plugin, so
        // whatever the bridge forwards lands in its received list.
        val agent = PluginManager.getInstance().getInitiatedPlugin("analytics").instance as InMemoryAnalyticsAgent
        // Cleared so that only the events posted below are compared.
        agent.received.clear()
        // The expected output shows two things: the mapper rules turn screen_home into view_home,
        // and a null value reaches the agent as an empty string.
        bridge.postEvent("screen_home", JavaOnlyMap.of("id", 7.0, "note", null))
        // The expected list has no entry for debug, so this event must not reach the agent.
        bridge.postEvent("debug", JavaOnlyMap())
        // A timed event shows up as a start entry and then an end entry, each carrying only the
        // parameters passed in its own call.
        bridge.postTimedEvent("watch", JavaOnlyMap())
        bridge.endTimedEvent("watch", JavaOnlyMap.of("id", "1"))
        assertEquals(listOf("view_home {id=7.0, note=}", "start watch {}", "end watch {id=1}"), agent.received)
    }

    // AppDataProvider's types and lookups, the orientation bridge, the ChildrenFocusDeactivator view manager's prop.
    @Test
    fun appDataOrientationAndFocusDeactivatorAnswerAsJsCallsThem() {
        val context = RunningApp.reactContext() as ReactApplicationContext
        val appData = RunningApp.module<AppDataProvider>(context)
        // AVAILABLE_TYPES lists the lookup types in this exact order.
        val types = appData.constants!!["AVAILABLE_TYPES"] as Array<*>
        assertArrayEquals(arrayOf("properties", "styles", "colors", "urlScheme", "BundleIdentifier"), types)
        // get answers through a callback. The sentinel value "unset" shows whether that callback
        // ran before get returned, because the value is read immediately afterwards.
        fun get(type: String, key: String): Any? { var value: Any? = "unset"; appData.get(type, key, Callback { value = it[0] }); return value }
        assertEquals("lanrelix", get("properties", "accountId"))
        assertEquals("#FF202020", get("colors", "notification_icon_background"))
        // The callback still fires for an unknown key and replaces the sentinel with null.
        assertEquals(null, get("properties", "nope")) // an unknown key

        val orientation = RunningApp.module<APReactNativeOrientationBridge>(context)
        // The bridge acts on the context's current activity, and its requestedOrientation is read
        // back after each call.
        val activity = context.currentActivity!!
        // The value landscape maps to the sensor-landscape constant rather than to fixed
        // landscape.
        orientation.setAllowedOrientations("landscape")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        orientation.setAllowedOrientations("sideways") // not a known value: the orientation stays
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        orientation.setAllowedOrientations("portrait")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        APReactNativeOrientationBridge(ReactApplicationContext(context)).setAllowedOrientations("landscape") // no activity: nothing to orient

        // The view manager registered under the JS name ChildrenFocusDeactivatorView is looked up
        // in the UI manager's registry.
        val manager = context.getNativeModule(UIManagerModule::class.java)!!.viewManagerRegistry_DO_NOT_USE
            .get("ChildrenFocusDeactivatorView") as ChildrenFocusDeactivatorManager
        // The flex 1 prop given at creation is applied at once, which sets the width to
        // MATCH_PARENT.
        val view = manager.createView(1, ThemedReactContext(context, activity), ReactStylesDiffMap(JavaOnlyMap.of("flex", 1.0)), null, null)
        assertEquals(MATCH_PARENT, view.layoutParams.width)
        manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("flex", 2.0))) // only 1 fills the parent
        assertEquals(WRAP_CONTENT, view.layoutParams.width)
        // A child is disabled as soon as it is added to this view.
        view.addView(View(activity))
        assertFalse(view.getChildAt(0).isEnabled)
    }
}
