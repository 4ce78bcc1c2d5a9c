package com.calletro.ui.quickbrick.modules

import com.calletro.reactnative.AnalyticsBridge
import com.calletro.storage.LocalStorage
import com.calletro.ui.quickbrick.modules.ReactNativeAppLoaderBridge.RequestedFileType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.RunningApp
import stubs.RunningApp.settle

/** J12 through the module the host registered: layout ids, files fetched from the CDN, an unknown type and a failed switch rejected. */
@RunWith(RobolectricTestRunner::class)
class AppLoaderBridgeTest {

    @Test
    fun theHostsLoaderBridgeAnswersLayoutIdsAndFiles_andSwitchesOnlyToALayoutItCanFetch() {
        val context = RunningApp.reactContext()
        assertNotNull(RunningApp.module<AnalyticsBridge>(context))
        val bridge = RunningApp.module<ReactNativeAppLoaderBridge>(context)

        assertEquals("home", settle { bridge.getDefaultLayoutId(it) }.first)
        assertTrue((settle { bridge.getFile(RequestedFileType.Styles.key, null, it) }.first as String).contains("background_color"))
        assertEquals("requested type nope is not supported or missing", settle { bridge.getFile("nope", null, it) }.second)
        assertTrue((settle { bridge.getFile(RequestedFileType.Layout.key, null, it) }.first as String).contains("\"screens\""))

        // Switching: a layout the CDN lacks is rejected and keeps the current one; one it has becomes the active id.
        assertTrue(settle { bridge.switchLayout("nope", null, it) }.second!!.startsWith("Failed to get switched layout files"))
        assertNull(LocalStorage.get("active_layout_id"))
        assertEquals(true, settle { bridge.switchLayout("home", null, it) }.first)
        assertEquals("home", settle { bridge.getCurrentLayoutId(it) }.first)
        assertEquals("home", LocalStorage.get("active_layout_id"))
    }
}
