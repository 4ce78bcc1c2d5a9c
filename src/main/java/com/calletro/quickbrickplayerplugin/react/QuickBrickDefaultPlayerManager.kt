/*
 * Connects the React player component to QuickBrickDefaultPlayerView. React creates a new view for
 * each mounted component. Each @ReactProp setter passes its value straight to that view. String
 * commands from JavaScript are matched by name to view methods. The event table is built from
 * every VideoPlayerEvent, so adding an enum value also exports its event.
 */
package com.calletro.quickbrickplayerplugin.react

import com.calletro.quickbrickplayerplugin.api.VideoPlayerEvent
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * The view manager of the player component: props and commands go to the view's setters, and the
 * view's events are exported under their prop names.
 */
class QuickBrickDefaultPlayerManager(val context: ReactApplicationContext) :
    ViewGroupManager<QuickBrickDefaultPlayerView>() {
    /**
     * JavaScript looks up the native component by this name, so it has to match the name used on
     * the JavaScript side.
     */
    override fun getName() = "QuickBrickDefaultPlayerView"

    /**
     * Each call returns a fresh view. A view keeps no state shared with other views.
     */
    override fun createViewInstance(reactContext: ThemedReactContext) = QuickBrickDefaultPlayerView(reactContext)

    /**
     * Each entry maps an event name to a registration name equal to that same name. A handler prop
     * with the event's name therefore receives the event, and only the view that sent it gets it.
     */
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> =
        VideoPlayerEvent.values().associate { it.eventName to mapOf("registrationName" to it.eventName) }

    @ReactProp(name = "playableItem")
    fun setPlayableItem(view: QuickBrickDefaultPlayerView, entry: ReadableMap) = view.setPlayableItem(entry)

    /**
     * When JavaScript clears this prop, the view receives true.
     */
    @ReactProp(name = "inline", defaultBoolean = true)
    fun setInline(view: QuickBrickDefaultPlayerView, inline: Boolean) = view.setInline(inline)

    @ReactProp(name = "playerState")
    fun setPlayerState(view: QuickBrickDefaultPlayerView, state: String?) = view.setPlayerState(state)

    @ReactProp(name = "nowPlaying")
    fun setNowPlaying(view: QuickBrickDefaultPlayerView, enabled: Boolean) = view.setNowPlaying(enabled)

    /**
     * This prop has no explicit default, so clearing it passes false and calls play.
     */
    @ReactProp(name = "paused")
    fun setPaused(view: QuickBrickDefaultPlayerView, paused: Boolean) = if (paused) view.pause() else view.play()

    /**
     * Clearing the prop restores a rate of 1.0.
     */
    @ReactProp(name = "rate", defaultFloat = 1f)
    fun setRate(view: QuickBrickDefaultPlayerView, rate: Float) = view.setVideoRate(rate)

    /**
     * A command name that is not listed here does nothing.
     */
    override fun receiveCommand(view: QuickBrickDefaultPlayerView, commandId: String, args: ReadableArray?) {
        // seekTo truncates its first argument to a Long, so 1500.7 becomes 1500. The branches that
        // use !! throw when args is null. The branches that use ?. pass null to the view.
        when (commandId) {
            "play" -> view.play()
            "pause" -> view.pause()
            "seekTo" -> view.playerSeekTo(args!!.getDouble(0).toLong())
            "selectAudioTrackById" -> view.selectAudioTrackById(args!!.getString(0))
            "selectAudioTrackByTitle" -> view.selectAudioTrackByTitle(args!!.getString(0))
            "selectTextTrackById" -> view.selectTextTrackById(args?.getString(0))
            "selectTextTrackByTitle" -> view.selectTextTrackByTitle(args?.getString(0))
            "setAudioLanguage" -> view.setAudioLanguage(args?.getString(0))
            "showSubtitlesLanguage" -> view.showSubtitlesLanguage(args?.getString(0))
            "showNativeSubtitles" -> view.showNativeSubtitles(args!!.getBoolean(0))
        }
    }
}
