package com.calletro.analytics

import com.calletro.analytics.adapters.IAnalyticsAdapter
import com.calletro.analytics.mapper.IMapper
import com.calletro.util.AnalyticsStorage.AnalyticsStorage
import org.json.JSONObject
import java.util.TreeMap

/**
 * Base of the ANALYTICS plugins. AnalyticsAgentUtil maps each event through the agent's mapper,
 * offers it to the agent's adapters, and calls the agent only when no adapter consumed it.
 */
abstract class BaseAnalyticsAgent {
    /** The shared analytics state, set by DaggerAnalyticsStorageComponent. */
    @JvmField
    var storage: AnalyticsStorage? = null

    /** Built by AnalyticsAgentUtil from the plugin configuration's mapper entry. */
    var mapper: IMapper? = null

    /**
     * Empty by default, so every event reaches the agent's own methods.
     */
    open val adapters: List<IAnalyticsAdapter> = emptyList()

    /**
     * The defaults do nothing, so an agent overrides only what it handles.
     */
    open fun logEvent(eventName: String, params: TreeMap<String, String>) {}

    open fun startTimedEvent(eventName: String, params: TreeMap<String, String>) {}

    open fun endTimedEvent(eventName: String, params: TreeMap<String, String>) {}

    /**
     * Properties come straight from AnalyticsAgentUtil, with no mapper or adapter involved.
     */
    open fun sendUserProperties(properties: JSONObject) {}

    open fun sendStandartProperties(properties: JSONObject) {}
}
