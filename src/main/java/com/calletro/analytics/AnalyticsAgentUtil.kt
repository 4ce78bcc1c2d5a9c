/*
 * Sends analytics data to the enabled ANALYTICS plugin instances that extend BaseAnalyticsAgent,
 * through one shared instance that is built lazily and injected with the analytics storage. Events
 * and timed events go through dispatch. It stops when storage reports analytics disabled, logs the
 * call and may show a toast. It then maps the event for each agent and lets that agent's adapters
 * claim it before the agent itself is called. Agents get their storage and mapper on first lookup.
 * Properties skip the enabled check, the mapper and the adapters.
 */
package com.calletro.analytics

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.calletro.analytics.mapper.AnalyticsEvent
import com.calletro.analytics.mapper.Mapper
import com.calletro.analytics.mapper.MapperConfiguration
import com.calletro.di.component.ComponentProvider
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.APDebugUtil
import com.calletro.util.APLogger
import com.calletro.util.AnalyticsStorage.AnalyticsStorage
import com.calletro.util.AppContext
import com.google.gson.Gson
import org.json.JSONObject
import java.util.TreeMap

/**
 * Sends events, timed events and properties to the analytics agents (the initiated ANALYTICS
 * plugins), each through the mapper rules of its plugin configuration ("mapper" entry).
 */
class AnalyticsAgentUtil {
    /** The shared analytics state, set by DaggerAnalyticsStorageComponent; events stop while it says disabled. */
    @JvmField
    var analyticsStorage: AnalyticsStorage? = null

    private var toastLevel = ToastLevel.none

    fun getToastLevel(): ToastLevel = toastLevel

    fun setToastLevel(level: ToastLevel) {
        toastLevel = level
    }

    /** Each kind of data with the agent method that receives it. */
    enum class DataTypes(val func: String) {
        EVENT("logEvent"),
        TIMED_EVENT_START("startTimedEvent"),
        TIMED_EVENT_END("endTimedEvent"),
        USER_PROPERTIES("sendUserProperties"),
        STANDARD_PROPERTIES("sendStandartProperties")
    }

    /** Order matches the X-Ray spinner: none, the event name, the name with its params. */
    enum class ToastLevel { none, basic, detailed }

    /**
     * Re-reads the plugin manager on each call, so enabling or disabling a plugin takes effect at
     * the next send; null instances and classes that are not agents drop out.
     */
    private fun agents(): List<BaseAnalyticsAgent> =
        PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.ANALYTICS).mapNotNull { initiated ->
            (initiated.instance as? BaseAnalyticsAgent)?.also { agent ->
                if (agent.storage == null) ComponentProvider.getInstance().analyticsStorageComponent.inject(agent)
                if (agent.mapper == null) agent.mapper = Mapper().apply {
                    // Without a mapper entry the Mapper stays unconfigured; the entry is JSON text
                    // because PluginManager turns object values into strings.
                    initiated.plugin.configuration?.get(MAPPER_KEY)?.let { setConfiguration(Gson().fromJson(it, MapperConfiguration::class.java)) }
                }
            }
        }

    private fun dispatch(type: DataTypes, eventName: String, params: Map<String, String>?) {
        // Only an explicit false stops sending; a null storage lets events through.
        if (analyticsStorage?.analyticsEnabled == false) return
        val agents = agents()
        APDebugUtil.logAnalyticsEventData(type, agents, eventName, type.func, params)
        // Posted to the main looper so dispatch may run on any thread; detailed shows for example
        // "play {id=5}", basic just "play".
        if (toastLevel != ToastLevel.none) Handler(Looper.getMainLooper()).post {
            val text = if (toastLevel == ToastLevel.detailed) "$eventName $params" else eventName
            Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show()
        }
        for (agent in agents) {
            try {
                // A null result from the mapper drops the event for this agent only; agents() has
                // already set the mapper.
                val event = agent.mapper!!.map(AnalyticsEvent(eventName, params)) ?: continue
                // A sorted copy, empty when the mapped event has no params, that the adapters and
                // the agent share.
                val p = TreeMap(event.params ?: mapOf())
                // Only the three event types reach dispatch, so else means a timed event end.
                when (type) {
                    // The first adapter returning true consumes the event and later adapters are
                    // not asked; with no adapters the agent always receives it.
                    DataTypes.EVENT -> if (agent.adapters.none { it.routeEvent(event.name, p) }) agent.logEvent(event.name, p)
                    DataTypes.TIMED_EVENT_START -> if (agent.adapters.none { it.routeTimedEventStart(event.name, p) }) agent.startTimedEvent(event.name, p)
                    else -> if (agent.adapters.none { it.routeTimedEventEnd(event.name, p) }) agent.endTimedEvent(event.name, p)
                }
            } catch (e: Exception) {
                // A failing agent is logged and skipped so the others still get the event.
                APLogger.error(TAG, "Agent ${agent.javaClass.simpleName} failed on $eventName", e)
            }
        }
    }

    companion object {
        const val TAG = "AnalyticsAgentUtil"
        const val MAPPER_KEY = "mapper"

        /**
         * Injected on creation, so analyticsStorage is set before the first dispatch reads it.
         */
        private val shared: AnalyticsAgentUtil by lazy {
            AnalyticsAgentUtil().also { ComponentProvider.getInstance().analyticsStorageComponent.inject(it) }
        }

        @JvmStatic
        fun getInstance(): AnalyticsAgentUtil = shared

        @JvmStatic
        fun logEvent(eventName: String, params: Map<String, String>?) =
            shared.dispatch(DataTypes.EVENT, eventName, params)

        @JvmStatic
        fun logTimedEvent(eventName: String, params: Map<String, String>?) =
            shared.dispatch(DataTypes.TIMED_EVENT_START, eventName, params)

        @JvmStatic
        fun endTimedEvent(eventName: String, params: Map<String, String>?) =
            shared.dispatch(DataTypes.TIMED_EVENT_END, eventName, params)

        @JvmStatic
        fun sendStandartProperties(properties: JSONObject) {
            // Properties bypass the enabled flag, the mapper and the adapters; every agent gets
            // the same JSONObject.
            val agents = shared.agents()
            APDebugUtil.logAnalyticsEventData(DataTypes.STANDARD_PROPERTIES, agents, properties.toString(), DataTypes.STANDARD_PROPERTIES.func)
            agents.forEach { it.sendStandartProperties(properties) }
        }

        @JvmStatic
        fun sendUserProperties(properties: JSONObject) {
            val agents = shared.agents()
            APDebugUtil.logAnalyticsEventData(DataTypes.USER_PROPERTIES, agents, properties.toString(), DataTypes.USER_PROPERTIES.func)
            agents.forEach { it.sendUserProperties(properties) }
        }
    }
}
