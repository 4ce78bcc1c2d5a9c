/*
 * Builds one "app_presented" analytics event from device, app and account properties, wraps it in
 * a one-item batch, serializes it to JSON and posts it to the fixed events URL. reportAppPresented
 * is the entry point: it subscribes to an Observable whose body, emitAppPresented, builds the
 * event, posts it through the application component's client, then emits the response string and
 * completes, or passes any exception from the post to onError. The outcome only reaches the two
 * logging callbacks, and the caller gets nothing back.
 */
package com.calletro.audience

import android.content.Context
import app.analytics.AnalyticsEvent
import app.analytics.EventBatch
import com.calletro.di.component.ComponentProvider
import com.calletro.identityservice.UUIDUtil
import com.calletro.util.APLogger
import com.calletro.util.AppData
import com.calletro.util.OSUtil
import com.google.gson.GsonBuilder
import java.util.HashMap
import java.util.UUID
import rx.Emitter
import rx.Observable
import rx.schedulers.Schedulers

class AudienceHelper {

    companion object {
        const val EVENT_URL = "https://track.analytics-host.example/events/v1/"
        const val APP_PRESENTED = "app_presented"
        const val TAG = "AudienceHelper"

        /**
         * The lambda takes the helper as a parameter because it lives in the companion object and
         * has no instance of its own. The event is built before the try, so an exception thrown
         * while building it is not passed to emitter.onError by this catch.
         */
        private val emitAppPresented: (AudienceHelper, Context, Emitter<String>) -> Unit =
                { audienceHelper: AudienceHelper, context: Context, emitter: Emitter<String> ->
                    val appPresentedEvent = audienceHelper.buildAppPresentedEvent(context)
                    try {
                        val headers = HashMap<String, String>()
                        headers["Content-Type"] = "application/json"
                        // serializeNulls makes any null field of the event appear as an explicit
                        // JSON null instead of being left out.
                        val eventBatchString: String =
                                GsonBuilder().serializeNulls().create().toJson(
                                        EventBatch(listOf(appPresentedEvent)))

                        // The value doPost returns is the only item emitted, and onCompleted
                        // follows it.
                        emitter.onNext(ComponentProvider.getInstance().applicationComponent.calletro2Client.doPost(
                                EVENT_URL, eventBatchString, headers))
                        emitter.onCompleted()
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }

        /**
         * The response body is ignored, and only the fact of success is logged.
         */
        private val onAppPresentedReported: (String) -> Unit =
                { response: String ->
                    APLogger.debug(TAG, "Reported App Presented Event")
                }

        private val onAppPresentedError: (Throwable) -> Unit =
                { error: Throwable ->
                    APLogger.warn(TAG, "Could Not Report App Presented Event: ${error.message}")
                }
    }

    /**
     * Nothing is built or posted until subscription, and each new subscription builds a fresh
     * event and posts it again. BUFFER holds the single item if downstream has not requested it
     * yet.
     */
    fun createAppPresentedObservable(context: Context): Observable<String> {
        return Observable.create(
                { emitter -> emitAppPresented(this, context, emitter) },
                Emitter.BackpressureMode.BUFFER)
    }

    fun buildAppPresentedEvent(context: Context): AnalyticsEvent {
        // On a TV device this gives "tv android", and on any other device "mobile android".
        val zappPlatform = (if (OSUtil.isTv()) "tv" else "mobile") + " android"
        // Each call gets a new random event UUID and the current epoch milliseconds as a decimal
        // string, so two calls give two distinct events.
        return AnalyticsEvent.Builder()
            .withEventName(APP_PRESENTED)
            .withEventUuid(UUID.randomUUID().toString())
            .withEventTime(System.currentTimeMillis().toString())
            .withAccountId(AppData.getCrossDomainAccountId())
            .withVersionId(AppData.getProperty("zappVersionId"))
            .withAppFamily(AppData.getProperty("appFamilyId"))
            .withAppName(OSUtil.getPackageName())
            .withAppVersion(OSUtil.getAppVersion(context))
            .withSdkVersion(AppData.getProperty("ZappSdkVersion"))
            .withZappPlatform(zappPlatform)
            .withDeviceName(OSUtil.getDeviceModel())
            .withOs("android")
            .withOsVersion(OSUtil.getAPIVersion().toString())
            .withDeviceUuid(UUIDUtil.getUUID(context))
            .build()
    }

    /**
     * The post and its callbacks run on the io scheduler, never on the caller's thread; the
     * subscription is not kept for cancelling.
     */
    fun reportAppPresented(context: Context) {
        createAppPresentedObservable(context)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                onAppPresentedReported, onAppPresentedError)
    }
}
