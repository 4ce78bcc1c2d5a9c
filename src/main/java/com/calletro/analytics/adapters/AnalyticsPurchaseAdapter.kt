/*
 * Dispatches the four purchase event names to overridable handlers and reports through its Boolean
 * result whether the event was taken. routeEvent compares the event string with each
 * AnalyticsEvents value in turn and passes the params map to the matching handler. Timed events
 * are never taken. The nested enums hold the event names, parameter keys and purchase type labels
 * that subclasses work with.
 */
package com.calletro.analytics.adapters

import com.calletro.util.APLogger
import java.util.TreeMap

/**
 * Routes purchases related analytics events to separate methods.
 */
open class AnalyticsPurchaseAdapter : IAnalyticsAdapter {
    /**
     * Each default handler does nothing, and routeEvent still returns true for an event whose
     * handler is not overridden.
     */
    open fun onPurchaseSuccess(params: Map<String, String>) {}
    open fun onPurchaseTriggered(params: Map<String, String>) {}
    open fun onPurchaseCanceled(params: Map<String, String>) {}
    open fun onPurchaseFailed(params: Map<String, String>) {}

    /**
     * Returns true when this adapter consumed the event and false otherwise, including for a null
     * name; for example "purchase_success" calls onPurchaseSuccess and returns true.
     */
    override fun routeEvent(event: String?, params: TreeMap<String, String>?): Boolean {
        if (event == null) {
            return false;
        }

        if (AnalyticsEvents.PurchaseTriggered.value.equals(event)) {
            // The !! throws NullPointerException when a purchase event arrives with null params.
            onPurchaseTriggered(params!!)
            return true
        }

        if (AnalyticsEvents.PurchaseSuccess.value.equals(event)) {
            onPurchaseSuccess(params!!);
            return true
        }

        if (AnalyticsEvents.PurchaseCanceled.value.equals(event)) {
            onPurchaseCanceled(params!!);
            return true
        }

        if (AnalyticsEvents.PurchaseFailed.value.equals(event)) {
            onPurchaseFailed(params!!);
            return true
        }

        // Scans every AnalyticsEvents value, so any enum name without a branch above is still
        // recognized.
        var isPurchaseEvent = false
        for (analyticsEvent in AnalyticsEvents.values()) {
            if (analyticsEvent.value.equals(event)) {
                isPurchaseEvent = true;
                break;
            }
        }

        if (isPurchaseEvent) {
            // 'Swallow' if it's relevant to this adapter but it's missing a handler
            APLogger.error(TAG, "Missing handler for event ${event}")
            return true;
        }

        // Not a purchase-related event.
        return false;
    }

    /**
     * This adapter takes no timed events, so both timed routes return false.
     */
    override fun routeTimedEventStart(event: String?, params: TreeMap<String, String>?): Boolean {
        return false
    }

    override fun routeTimedEventEnd(event: String?, params: TreeMap<String, String>?): Boolean {
        return false
    }

    enum class AnalyticsEvents(val value: String) {
        PurchaseTriggered("purchase_triggered"),
        PurchaseSuccess("purchase_success"),
        PurchaseCanceled("purchase_canceled"),
        PurchaseFailed("purchase_failed")
    }

    enum class AnalyticsParamsKeys(val value: String) {
        PurchaseName("purchase_name"),
        PurchaseId("purchase_id"),
        PurchasePrice("purchase_price"),
        PurchaseType("purchase_type"),
        RiversConfigurationId("rivers_configuration_id"),
        BuildVersion("build_version"),
        ScreenName("screen_name"),
        FailureError("failure_error"),
        CurrencyCode("currency_code"),
        PriceNumeric("price_numeric")
    }

    enum class PurchaseTypeKeys(val value: String) {
        Subscription("Subscription"),
        NonConsumable("Non-consumable"),
        Consumable("Consumable")
    }

    companion object {
        private const val TAG = "AnalyticsPurchaseAdapter"
    }
}
