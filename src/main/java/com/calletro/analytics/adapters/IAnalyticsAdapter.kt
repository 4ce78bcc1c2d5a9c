/*
 * Contract for analytics adapters, in which each route method returns whether the adapter consumed
 * the given event.
 */
package com.calletro.analytics.adapters

import java.util.TreeMap

interface IAnalyticsAdapter {
    fun routeEvent(event: String?, params: TreeMap<String, String>?): Boolean
    fun routeTimedEventStart(event: String?, params: TreeMap<String, String>?): Boolean
    fun routeTimedEventEnd(event: String?, params: TreeMap<String, String>?): Boolean
}
