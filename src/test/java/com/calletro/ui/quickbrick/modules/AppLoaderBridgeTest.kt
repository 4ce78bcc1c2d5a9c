/*
 * Tests the app-loader bridge fetched from the running app's React context, and the URL builder's
 * layout fallback on a large screen. Bridge answers come through settle. LocalStorage's
 * active_layout_id shows that only a successful switch changes the active layout.
 */
package com.calletro.ui.quickbrick.modules

import android.app.Application
import com.calletro.reactnative.AnalyticsBridge
import com.calletro.storage.LocalStorage
import com.calletro.ui.loaders.utility.JsonResourceUrlBuilder
import com.calletro.ui.quickbrick.modules.ReactNativeAppLoaderBridge.RequestedFileType
import com.calletro.util.AppContext
import com.calletro.util.AppData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.RunningApp
import stubs.RunningApp.settle

/** AppLoaderBridge through the module the host registered: layout ids, files fetched from the CDN, an unknown type and a failed switch rejected. */
@RunWith(RobolectricTestRunner::class)
class AppLoaderBridgeTest {

    @Test
    fun theHostsLoaderBridgeAnswersLayoutIdsAndFiles_andSwitchesOnlyToALayoutItCanFetch() {
        val context = RunningApp.reactContext()
        // The analytics module must be available from the same context before the loader bridge is
        // fetched.
        assertNotNull(RunningApp.module<AnalyticsBridge>(context))
        val bridge = RunningApp.module<ReactNativeAppLoaderBridge>(context)

        assertEquals("home", settle { bridge.getDefaultLayoutId(it) }.first)
        // The Styles key answers the styles JSON as text, and the Layout key below answers the
        // layout JSON.
        assertTrue((settle { bridge.getFile(RequestedFileType.Styles.key, null, it) }.first as String).contains("background_color"))
        // An unknown type rejects, and the rejection message names the type.
        assertEquals("requested type nope is not supported or missing", settle { bridge.getFile("nope", null, it) }.second)
        assertTrue((settle { bridge.getFile(RequestedFileType.Layout.key, null, it) }.first as String).contains("\"screens\""))

        // Switching: a layout the CDN lacks is rejected and keeps the current one; one it has becomes the active id.
        assertTrue(settle { bridge.switchLayout("nope", null, it) }.second!!.startsWith("Failed to get switched layout files"))
        // A rejected switch writes no active id.
        assertNull(LocalStorage.get("active_layout_id"))
        assertEquals(true, settle { bridge.switchLayout("home", null, it) }.first)
        assertEquals("home", settle { bridge.getCurrentLayoutId(it) }.first)
        // A successful switch stores its id under active_layout_id in the default namespace.
        assertEquals("home", LocalStorage.get("active_layout_id"))
    }

    @Test
    @Config(qualifiers = "large", application = Application::class)
    fun aTabletCellStylesUrlWithoutALayoutFallsBackToTheConfiguredLayout() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.set(app)
        AppData.loadProperties(app)
        // This URL carries no layout segment, so defaultLayoutId falls back to the configured
        // layout.
        AppData.setProperty("tablet_cell_styles_url", "https://${stubs.StubCdn.HOST}/cell_styles.json")
        assertEquals("home", JsonResourceUrlBuilder().defaultLayoutId)
    }
}
