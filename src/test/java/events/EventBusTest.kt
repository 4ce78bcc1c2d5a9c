/*
 * Publishes events on the default EventBus and checks both ways of subscribing. One is a native
 * callback registered for a type and a source; the other is a JS subscription whose map lists the
 * types for each source and which is delivered through a router. post() drains the main looper
 * after each publish so deliveries queued there have happened before the assertions. Each test
 * unsubscribes before its last post, so that post shows nothing arrives afterwards.
 */
package events

import android.app.Application
import android.os.Looper
import com.calletro.eventbus.CallbackRegistry
import com.calletro.eventbus.ReactNativeRegistry
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventBusTest {
    /**
     * The default bus is shared by both tests, so each one removes its own subscription.
     */
    private val bus = EventBus.getDefault()

    private fun post(data: Any?, source: String, type: String) {
        bus.publish(Event(data, source, type))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun nativeSubscriberGetsOnlyItsTypeAndSourceUntilUnsubscribed() {
        val got = mutableListOf<String?>()
        val receiver = object : CallbackRegistry.ICallbackReceiver<String> {
            override fun receive(event: Event<String>) { got.add(event.data) }
        }
        EventBus.callbackRegistry.subscribeCallback("t", receiver, String::class.java, source = "s")
        // Only this event matches both the type "t" and the source "s"; the next two each differ
        // in one of them.
        post("yes", "s", "t")
        post("other type", "s", "u")
        post("other source", "x", "t")
        EventBus.callbackRegistry.unsubscribeCallback("t", receiver, source = "s")
        post("after", "s", "t")
        assertEquals(listOf("yes"), got)
    }

    @Test
    fun jsSubscriptionRoutesItsTypesUntilUnsubscribed() {
        val routed = mutableListOf<Any?>()
        val results = mutableListOf<Any?>()
        // A resolve records its first argument and a reject records "rejected", so results shows
        // which way each call ended.
        fun promise() = PromiseImpl({ results.add(it[0]) }, { results.add("rejected") })
        val router = object : ReactNativeRegistry.IEventRouter {
            override fun routeEvent(subscriptionID: String, event: Event<*>) { routed.add(event.data) }
        }
        // Source "js" maps to types "a" and "b", so the event of type "c" is not routed.
        val types = JavaOnlyMap().apply { putArray("js", JavaOnlyArray.of("a", "b")) }
        EventBus.getRegistry().subscribe("id1", types, router, promise())
        post(1.0, "js", "a")
        post(2.0, "js", "b")
        post(3.0, "js", "c")
        EventBus.getRegistry().unsubscribe("id1", promise())
        post(4.0, "js", "a")
        assertEquals(listOf(1.0, 2.0), routed)
        // subscribe resolves with its id and unsubscribe resolves with true; neither call rejects.
        assertEquals(listOf("id1", true), results)
    }
}
