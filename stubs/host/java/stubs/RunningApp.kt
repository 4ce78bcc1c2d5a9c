// Part of the device stand-in (see StartApp.kt): launches MainActivity as Android would, with the stub CDN up, and
// idles the main looper until the React host is up; `settle` calls a native module's promise method as JS does.
package stubs

import android.os.Looper
import com.calletro.ui.activities.MainActivity
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object RunningApp {

    fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun start(): MainActivity {
        StubCdn.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { activity.viewController != null }
        return activity
    }

    /** The React context the host made for the started app, once the activity's resume has reached it. */
    fun reactContext(activity: MainActivity = start()): ReactContext {
        fun context() = (activity.viewController?.view as? ReactRootView)?.reactInstanceManager?.currentReactContext
        idleUntil { context()?.hasCurrentActivity() == true }
        // JS reaches the modules only after the host initialized them on the native modules thread: wait for that too.
        val initialized = CountDownLatch(1)
        context()!!.runOnNativeModulesQueueThread { initialized.countDown() }
        assertTrue(initialized.await(30, TimeUnit.SECONDS))
        return context()!!
    }

    /** The module instance the host created for the JS side. */
    inline fun <reified T : NativeModule> module(context: ReactContext = reactContext()): T =
        context.catalystInstance.nativeModules.single { it is T } as T

    /** Calls a promise method as JS does: the resolved value, or the rejection's message. */
    fun settle(call: (Promise) -> Unit): Pair<Any?, String?> {
        val done = CountDownLatch(1)
        var value: Any? = null
        var error: String? = null
        call(PromiseImpl(Callback { value = it.getOrNull(0); done.countDown() },
            Callback { error = (it[0] as ReadableMap).getString("message"); done.countDown() }))
        idleUntil { done.count == 0L }
        assertTrue(done.await(1, TimeUnit.SECONDS))
        return value to error
    }
}
