/*
 * Manages event-bus subscriptions requested from React Native, grouped under a subscription ID
 * chosen by the caller. subscribe reads a map from source to an array of event types and creates
 * one Subscription per type on the "default" broker, delivered on the main thread. Each of these
 * forwards its events to the router tagged with the ID. The result goes back through the promise:
 * resolved with the ID, or rejected with a logged message. unsubscribe removes the ID and
 * unsubscribes every Subscription in its group.
 */
package com.calletro.eventbus

import com.calletro.util.APLogger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import events.Event
import events.EventBus
import events.EventHolder
import events.Subscription
import io.reactivex.android.schedulers.AndroidSchedulers

class ReactNativeRegistry(val eventBus: EventBus) {
    interface IEventRouter {
        fun routeEvent(subscriptionID: String, event: Event<*>)
    }

    /**
     * Maps subscription ID to source, and each source to its subscriptions, one per event type.
     */
    private val subscriptions= mutableMapOf<String, Map<String, List<Subscription>>>()

    fun reject(promise: Promise, message: String, nativeException: Throwable? = null) {
        APLogger.error("ReactNativeEventBusBridge", message)
        promise.reject("ReactNativeEventBusBridge", message, nativeException)
    }

    fun subscribe(subscriptionID: String, readableMap: ReadableMap, router: IEventRouter, resultPromise: Promise) {
        // A duplicate ID is rejected, and the existing group is left untouched.
        if (subscriptions.containsKey(subscriptionID)) {
            reject(resultPromise, "Subscription $subscriptionID already exist")
            return
        }

        val groupSubscriptions = mutableMapOf<String, List<Subscription>>()
        try {
            val typesIterator = readableMap.keySetIterator()
            while(typesIterator.hasNextKey()) {
                val source = typesIterator.nextKey()
                // With {"player": ["play", "pause"]}, this gives two subscriptions that both have
                // source "player". A null array fails the !! and a non-string element fails the
                // cast, and both errors end in the catch below.
                val types = (readableMap.getArray(source)!!).toArrayList()
                        .map { it as String }

                val brokerSubscriptions = types.map { type ->
                    object : Subscription(type, source) {
                        override fun onEvent(eventHolder: EventHolder<*>) {
                            router.routeEvent(subscriptionID, eventHolder.event)
                        }
                    }
                }

                for (subscription in brokerSubscriptions) {
                    // Subscriptions go straight to the bus as they are built; if a later source
                    // fails, those already made are unsubscribed below.
                    eventBus.subscribe(subscription, "default", AndroidSchedulers.mainThread())
                }

                groupSubscriptions[source] = brokerSubscriptions
            }
            // The group is stored only after every source has succeeded, so a failed subscribe
            // leaves the ID free to be tried again.
            subscriptions[subscriptionID] = groupSubscriptions
            resultPromise.resolve(subscriptionID)
        } catch (ex: Exception) {
            // Rolls back the subscriptions of every source already recorded in groupSubscriptions.
            groupSubscriptions.values.flatten().forEach { eventBus.unsubscribe(it, "default") }
            reject(resultPromise, "Subscribe $subscriptionID failed", ex)
        }
    }

    fun unsubscribe(subscriptionID: String, resultPromise: Promise) {
        // The ID is removed before the bus calls, so it is gone even if one of them throws and the
        // promise is rejected.
        val subs = subscriptions.remove(subscriptionID)
        if (subs == null) {
            reject(resultPromise, "Subscription $subscriptionID does not exist")
            return
        }

        try {
            for ((_, brokerSubs) in subs) {
                for (sub in brokerSubs) {
                    eventBus.unsubscribe(sub, "default")
                }
            }
            // Resolves with true, unlike subscribe, which resolves with the ID.
            resultPromise.resolve(true)
        } catch (ex: Exception) {
            reject(resultPromise, "Unsubscribe $subscriptionID failed", ex)
        }
    }
}
