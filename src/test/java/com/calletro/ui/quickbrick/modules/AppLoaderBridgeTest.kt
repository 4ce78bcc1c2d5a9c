package com.calletro.ui.quickbrick.modules

import android.os.Looper
import com.calletro.reactnative.AnalyticsBridge
import com.calletro.ui.activities.MainActivity
import com.calletro.ui.quickbrick.modules.ReactNativeAppLoaderBridge.RequestedFileType
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubCdn
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** J12 through the module the host registered: layout ids, a file fetched from the CDN, a failed fetch rejected. */
@RunWith(RobolectricTestRunner::class)
class AppLoaderBridgeTest {

    private fun settle(call: (Promise) -> Unit): Pair<Any?, String?> {
        val done = CountDownLatch(1)
        var value: Any? = null
        var error: String? = null
        call(PromiseImpl(Callback { value = it.getOrNull(0); done.countDown() },
            Callback { error = (it[0] as ReadableMap).getString("message"); done.countDown() }))
        assertTrue(done.await(20, TimeUnit.SECONDS))
        return value to error
    }

    @Test
    fun theHostsLoaderBridgeAnswersLayoutIdsAndFiles_andRejectsAFetchThatFails() {
        StubCdn.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 30_000
        fun context() = (activity.viewController?.view as? ReactRootView)?.reactInstanceManager?.currentReactContext
        while (context() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val context = context()!!
        val modules = context.catalystInstance.nativeModules
        assertNotNull(modules.single { it is AnalyticsBridge })
        val bridge = modules.single { it is ReactNativeAppLoaderBridge } as ReactNativeAppLoaderBridge

        assertEquals("home", settle { bridge.getDefaultLayoutId(it) }.first)
        assertTrue((settle { bridge.getFile(RequestedFileType.Styles.key, null, it) }.first as String).contains("background_color"))
        assertEquals("requested type nope is not supported or missing", settle { bridge.getFile("nope", null, it) }.second)
        assertTrue(settle { bridge.getFile(RequestedFileType.Layout.key, null, it) }.second!!.startsWith("Failed to get requested file"))
    }
}
