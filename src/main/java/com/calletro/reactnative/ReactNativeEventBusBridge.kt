/*
 * Connects JavaScript to the app's EventBus in both directions. postEvent publishes an Event built
 * from a JS map's type, source and data fields. subscribe and unsubscribe pass a subscription ID
 * to the EventBus registry, with this bridge as the router. Events routed to a subscription come
 * back through routeEvent, which turns them into a map and emits them to JS. The emitter is only
 * set in initialize, so routeEvent depends on initialization having run first.
 */
package com.calletro.reactnative

import events.Event
import events.EventBus
import com.calletro.eventbus.ReactNativeRegistry
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class ReactNativeEventBusBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context),
        ReactNativeRegistry.IEventRouter {

    companion object {
        const val TAG = "ReactNativeEventBusBridge"
    }

    /**
     * lateinit: reading it before initialize assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var emitter: DeviceEventManagerModule.RCTDeviceEventEmitter

    override fun initialize() {
        super.initialize()
        emitter = reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
    }

    @ReactMethod
    fun postEvent(readableMap: ReadableMap, resultPromise: Promise) {
        try {
            // If type or source is missing or null, the !! throws inside the try, so the promise
            // is rejected and nothing is published.
            val type = readableMap.getString("type")!!
            val source = readableMap.getString("source")!!
            // Every JS number arrives as a Double, so a 3 from JS is published as 3.0. Maps and
            // arrays are passed on as ReadableMap or ReadableArray without conversion.
            val data: Any? = when (readableMap.getType("data")) {
                ReadableType.Null -> null
                ReadableType.Boolean -> readableMap.getBoolean("data")
                ReadableType.Number -> readableMap.getDouble("data")
                ReadableType.String -> readableMap.getString("data")
                ReadableType.Map -> readableMap.getMap("data")
                ReadableType.Array -> readableMap.getArray("data")
            }

            val event = Event<Any>(data, source, type)

            EventBus
                    .getDefault()
                    .publish(event)
            resultPromise.resolve(true)
        } catch (e: Exception) {
            resultPromise.reject(e)
        }
    }

    // Calls from Android to RN
    override fun routeEvent(subscriptionID: String, event: Event<*>) {
        WritableNativeMap().also {
            it.putString("type", event.type)
            it.putString("source", event.source)

            // Any Number is written as a double, so an Int 5 reaches JS as 5.0. A type not listed
            // here throws before emit, so the subscriber receives nothing.
            when (val data = event.data) {
                null -> it.putNull("data")
                is String -> it.putString("data", data)
                is Number -> it.putDouble("data", data.toDouble())
                is Boolean -> it.putBoolean("data", data)
                is ReadableArray -> it.putArray("data", data)
                is ReadableMap -> it.putMap("data", data)
                else -> throw Exception("Unexpected type passed ${data.javaClass.canonicalName}")
            }

            // The subscription ID is the event name, so JS listeners must listen under that same
            // ID to get the event.
            emitter.emit(subscriptionID, it)
        }
    }

    @ReactMethod
    fun subscribe(subscriptionID: String, readableMap: ReadableMap, resultPromise: Promise) {
        // This method never settles the promise itself; it hands the promise to the registry along
        // with the map.
        EventBus.getRegistry().subscribe(subscriptionID, readableMap = readableMap, router = this, resultPromise = resultPromise)
    }

    @ReactMethod
    fun unsubscribe(subscriptionID: String, resultPromise: Promise) {
        EventBus.getRegistry().unsubscribe(subscriptionID = subscriptionID, resultPromise = resultPromise)
    }

    override fun getName(): String = TAG
}
