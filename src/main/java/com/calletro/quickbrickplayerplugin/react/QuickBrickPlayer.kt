/*
 * Sends player activity from a native player view to its React component as direct events,
 * addressed by the view's id. An implementing view supplies itself through getPlayerView. Each
 * event helper packs its arguments into a WritableMap. Long positions become doubles, and most of
 * them go under the key currentTime.
 */
package com.calletro.quickbrickplayerplugin.react

import android.view.View
import com.calletro.quickbrickplayerplugin.api.VideoPlayerEvent
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter

/**
 * The player view as its React component sees it: the props it is given, and the events it sends
 * to the component (positions and durations in milliseconds).
 */
interface QuickBrickPlayer {
    fun getPlayerView(): View
    fun setInline(inline: Boolean)
    fun setPlayableItem(entry: ReadableMap)
    fun setPlayerState(state: String?)

    /**
     * The view's context must be a ReactContext, or the cast throws. The receiver is chosen by
     * view.id, so the id must already be set.
     */
    fun sendEvent(event: VideoPlayerEvent, data: WritableMap) {
        val view = getPlayerView()
        (view.context as ReactContext).getJSModule(RCTEventEmitter::class.java)
            .receiveEvent(view.id, event.eventName, data)
    }

    /**
     * Builds the map from name/value pairs. With no pairs, as in onEnd, the event carries an empty
     * map.
     */
    private fun send(event: VideoPlayerEvent, vararg values: Pair<String, Any?>) =
        sendEvent(event, Arguments.makeNativeMap(mapOf(*values)))

    /**
     * Put together field by field because the two track arrays are already WritableArrays.
     */
    fun onLoad(duration: Double, currentPosition: Double, width: Int, height: Int,
               audioTracks: WritableArray, textTracks: WritableArray, isLive: Boolean) {
        val data = Arguments.createMap()
        data.putDouble("duration", duration)
        data.putDouble("currentPosition", currentPosition)
        data.putInt("width", width)
        data.putInt("height", height)
        data.putArray("audioTracks", audioTracks)
        data.putArray("textTracks", textTracks)
        data.putBoolean("isLive", isLive)
        sendEvent(VideoPlayerEvent.eventLoad, data)
    }

    /**
     * The position is sent as currentTime. A Long of 1500 arrives as 1500.0.
     */
    fun onProgressChange(currentPosition: Long, duration: Long, bufferedPosition: Long) = send(
        VideoPlayerEvent.eventProgress, "currentTime" to currentPosition.toDouble(),
        "duration" to duration.toDouble(), "bufferedPosition" to bufferedPosition.toDouble())

    fun onEnd() = send(VideoPlayerEvent.eventEnd)

    fun onBuffer(position: Long, isBuffering: Boolean) =
        send(VideoPlayerEvent.eventBuffer, "currentTime" to position.toDouble(), "isBuffering" to isBuffering)

    fun onPlaybackStalled(position: Long) = send(VideoPlayerEvent.eventStalled, "currentTime" to position.toDouble())

    fun onPause(position: Long, reason: String) =
        send(VideoPlayerEvent.eventPause, "currentTime" to position.toDouble(), "reason" to reason)

    fun onResume(position: Long, reason: String) =
        send(VideoPlayerEvent.eventResume, "currentTime" to position.toDouble(), "reason" to reason)

    /**
     * type is the exception's simple class name, so a java.io.IOException gives IOException. The
     * stack trace is not sent.
     */
    fun onError(message: String, error: Exception) =
        send(VideoPlayerEvent.eventError, "error" to message, "type" to error.javaClass.simpleName)

    /**
     * A null currentPosition stays null in the pair, while seekTime is always a number.
     */
    fun onSeek(currentPosition: Long?, seekTime: Long) =
        send(VideoPlayerEvent.eventSeek, "currentTime" to currentPosition?.toDouble(), "seekTime" to seekTime.toDouble())

    fun sendSeekProcessed(position: Long) = send(VideoPlayerEvent.eventSeekProcessed, "currentTime" to position.toDouble())

    fun onReadyForDisplay() = send(VideoPlayerEvent.eventReadyForDisplay)

    /**
     * The Float is widened to a Double, so 1.5f is sent as 1.5.
     */
    fun onPlaybackRateChange(rate: Float) = send(VideoPlayerEvent.eventRateChange, "playbackRate" to rate.toDouble())

    fun audioBecomingNoisy() = send(VideoPlayerEvent.eventAudioBecomingNoisy)
}
