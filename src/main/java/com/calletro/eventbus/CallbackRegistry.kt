/*
 * Wraps an EventBus so that plain receiver objects can subscribe to events by type, source and
 * broker, with each event cast to a given class before delivery. For each receiver it records the
 * bus Subscription created for every (type, source, broker) triple, so the same triple can later
 * be found and unsubscribed. Both methods hold the map's lock, so the duplicate check, the bus
 * call and the bookkeeping happen as one step relative to other calls on this registry.
 */
package com.calletro.eventbus

import events.Event
import events.EventBus
import events.EventHolder
import events.Subscription
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

class CallbackRegistry(val eventBus: EventBus) {
    interface ICallbackReceiver<T> {
        fun receive(event: Event<T>)
    }

    data class CallbackSubscriptionKey(
            val type: String,
            val source: String,
            val broker: String
    )

    /**
     * Keyed by receiver object through its equals and hashCode. A receiver's entry is removed once
     * its last key is unsubscribed.
     */
    private val subscriptions = mutableMapOf<Any, MutableMap<CallbackSubscriptionKey, Subscription>>()

    fun <T> subscribeCallback(
            type: String,
            receiver: ICallbackReceiver<T>,
            cls: Class<T>,
            source: String = "",
            broker: String = "default",
            scheduler: Scheduler = AndroidSchedulers.mainThread()
    ) {
        synchronized(subscriptions) {
            val receiverSubscriptions = subscriptions.getOrPut(receiver) { mutableMapOf() }

            val key = CallbackSubscriptionKey(type = type, source = source, broker = broker)
            // Subscribing the same receiver twice with an equal triple throws. A different source
            // or broker counts as a separate subscription.
            if (receiverSubscriptions.containsKey(key)) {
                throw IllegalStateException("Callback is already subscribed to $key")
            }

            val receiverSubscription = object : Subscription(type, source) {
                override fun onEvent(eventHolder: EventHolder<*>) {
                    receiver.receive(eventHolder.eventAs(cls))
                }
            }
            eventBus.subscribe(receiverSubscription, broker, scheduler)
            // The key is recorded only after the bus subscribe call returns.
            receiverSubscriptions[key] = receiverSubscription
        }
    }

    fun unsubscribeCallback(
            type: String,
            receiver: ICallbackReceiver<*>,
            source: String = "",
            broker: String = "default"
    ) {
        synchronized(subscriptions) {
            // The source and broker must match the subscribe call. For example, a receiver
            // subscribed with source "x" and unsubscribed with the default "" fails at the key
            // lookup.
            val rcvSubs = subscriptions[receiver] ?: throw IllegalStateException("Callback is not subscribed")
            val key = CallbackSubscriptionKey(type = type, source = source, broker = broker)
            val subscription = rcvSubs.remove(key)
                    ?: throw IllegalStateException("Callback is not registered as receiver for $key")

            eventBus.unsubscribe(subscription, broker)

            if (rcvSubs.isEmpty()) {
                subscriptions.remove(receiver)
            }
        }
    }
}
