/*
 * Loads a recording analytics agent through a plug-in configuration and checks which events reach
 * it after the configured mapper rules rename, filter and strip them. The agent appends every call
 * it receives to a shared list, and the test compares that list with the expected order at the
 * end.
 */
package com.calletro.analytics

import android.app.Application
import com.calletro.analytics.adapters.AnalyticsPurchaseAdapter
import com.calletro.analytics.adapters.IAnalyticsAdapter
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.AppContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.TreeMap

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsAgentUtilTest {
    /**
     * Writes to the companion list, because the test reaches this agent only through its class
     * name in the configuration.
     */
    class RecordingAgent : BaseAnalyticsAgent() {
        override val adapters = listOf<IAnalyticsAdapter>(object : AnalyticsPurchaseAdapter() {
            override fun onPurchaseSuccess(params: Map<String, String>) { events.add("bought ${params["purchase_id"]}") }
        })
        override fun logEvent(eventName: String, params: TreeMap<String, String>) { events.add("$eventName $params") }
        override fun endTimedEvent(eventName: String, params: TreeMap<String, String>) { events.add("end $eventName $params") }
    }

    /**
     * Only the top-level mapper strategy changes between loads. The play rule renames the event to
     * video_play and keeps only its id parameter; the regex rule turns screen_X into view_X.
     */
    private fun load(strategy: String) = PluginManager.getInstance().setRemotePluginConfiguration("""[{"identifier": "rec",
        "type": "analytics", "className": "${RecordingAgent::class.java.name}", "configuration": {"mapper":
        {"strategy": "$strategy", "rules": [{"event": "play", "rename": "video_play", "params": {"id": {}}, "strategy": "blockUnlisted"},
        {"regex": "screen_(.*)", "rename": "view_$1"}]}}}]""")

    @Test
    fun eventsReachTheAgentThroughTheMapperRules() {
        AppContext.set(RuntimeEnvironment.getApplication())
        load("blockUnlisted")
        // The rule's parameter list drops extra, giving "video_play {id=7}". The event named
        // unlisted has no rule and is blocked under blockUnlisted, so it leaves no entry.
        // screen_home becomes "view_home {}".
        AnalyticsAgentUtil.logEvent("play", mapOf("id" to "7", "extra" to "x"))
        AnalyticsAgentUtil.logEvent("unlisted", mapOf())
        AnalyticsAgentUtil.logEvent("screen_home", mapOf())
        // After reloading with allowUnlisted, the unmatched event passes through unchanged with
        // its parameters. purchase_success goes to the purchase adapter instead of logEvent and is
        // recorded as "bought p1".
        load("allowUnlisted")
        AnalyticsAgentUtil.logEvent("unlisted", mapOf("a" to "b"))
        AnalyticsAgentUtil.logEvent("purchase_success", mapOf("purchase_id" to "p1"))
        // Starting the timed event records nothing. Only endTimedEvent adds an entry, carrying the
        // parameters given at the end.
        AnalyticsAgentUtil.logTimedEvent("watch", mapOf())
        AnalyticsAgentUtil.endTimedEvent("watch", mapOf("id" to "1"))
        assertEquals(listOf("video_play {id=7}", "view_home {}", "unlisted {a=b}", "bought p1", "end watch {id=1}"), events)
    }

    companion object {
        /**
         * The list is never cleared, so entries from any earlier run of the agent in the same
         * process would also appear in the asserted list.
         */
        val events = mutableListOf<String>()
    }
}
