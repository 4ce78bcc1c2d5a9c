/*
 * Holds an event's name and its optional string-valued parameters.
 */
package com.calletro.analytics.mapper

data class AnalyticsEvent(var name: String, val params: Map<String, String>?)
