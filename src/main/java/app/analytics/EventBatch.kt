/*
 * Wraps events so Gson writes them as one object's "events" array.
 */
package app.analytics

import com.google.gson.annotations.SerializedName

class EventBatch(eventsList: List<AnalyticsEvent>) {
    @SerializedName("events")
    val events: List<AnalyticsEvent> = eventsList
}
