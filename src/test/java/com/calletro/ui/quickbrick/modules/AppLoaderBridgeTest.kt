package com.calletro.ui.quickbrick.modules

import com.calletro.reactnative.AnalyticsBridge
import com.calletro.ui.quickbrick.modules.ReactNativeAppLoaderBridge.RequestedFileType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.RunningApp
import stubs.RunningApp.settle

/** J12 through the module the host registered: layout ids, a file fetched from the CDN, a failed fetch rejected. */
@RunWith(RobolectricTestRunner::class)
class AppLoaderBridgeTest {

    @Test
    fun theHostsLoaderBridgeAnswersLayoutIdsAndFiles_andRejectsAFetchThatFails() {
        val context = RunningApp.reactContext()
        assertNotNull(RunningApp.module<AnalyticsBridge>(context))
        val bridge = RunningApp.module<ReactNativeAppLoaderBridge>(context)

        assertEquals("home", settle { bridge.getDefaultLayoutId(it) }.first)
        assertTrue((settle { bridge.getFile(RequestedFileType.Styles.key, null, it) }.first as String).contains("background_color"))
        assertEquals("requested type nope is not supported or missing", settle { bridge.getFile("nope", null, it) }.second)
        assertTrue(settle { bridge.getFile(RequestedFileType.Layout.key, null, it) }.second!!.startsWith("Failed to get requested file"))
    }
}
