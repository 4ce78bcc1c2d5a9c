/*
 * Keeps subscriptions per broker name, each mapped to its scheduler, in one map guarded by its own
 * lock. publish copies the broker's entries under the lock and delivers outside it, so a handler
 * may subscribe or unsubscribe without deadlock. getDefault and instance return the same shared
 * bus, and both registries are built lazily over it.
 */
package events

import com.calletro.eventbus.CallbackRegistry
import com.calletro.eventbus.ReactNativeRegistry
import io.reactivex.Scheduler

/**
 * Publish/subscribe by event type and source; each named broker keeps its own subscriptions, and
 * each subscription is called on the scheduler it subscribed with.
 */
class EventBus {
    private val brokers = mutableMapOf<String, MutableMap<Subscription, Scheduler>>()

    fun publish(event: Event<*>, broker: String = "default") {
        val holder = EventHolder(event)
        // If no broker has that name, the event is dropped.
        val subscriptions = synchronized(brokers) { brokers[broker]?.toList() } ?: return
        for ((subscription, scheduler) in subscriptions) {
            if (subscription.matches(event)) {
                // Every match receives the same holder. Handlers run on their own schedulers, so
                // publish may return before they do.
                scheduler.scheduleDirect { subscription.onEvent(holder) }
            }
        }
    }

    fun subscribe(subscription: Subscription, broker: String, scheduler: Scheduler) {
        // Subscribing the same object again replaces its scheduler and does not add a second
        // entry.
        synchronized(brokers) { brokers.getOrPut(broker) { mutableMapOf() }[subscription] = scheduler }
    }

    fun unsubscribe(subscription: Subscription, broker: String) {
        synchronized(brokers) { brokers[broker]?.remove(subscription) }
    }

    companion object {
        private val default = EventBus()

        @JvmStatic
        fun getDefault() = default

        @JvmStatic
        fun instance() = default

        private val reactNativeRegistry by lazy { ReactNativeRegistry(default) }

        @JvmStatic
        fun getRegistry() = reactNativeRegistry

        @JvmStatic
        val callbackRegistry by lazy { CallbackRegistry(default) }
    }
}
