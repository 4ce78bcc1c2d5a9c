package com.calletro.analytics.mapper

/**
 * Maps an event by the rules; null means the event is dropped.
 */
interface IMapper {
    /**
     * Null params in the result are sent on as an empty map.
     */
    fun map(event: AnalyticsEvent): AnalyticsEvent?
}
