package com.calletro.player_protocol.api

import android.view.View

/**
 * What a player shows to the plug-ins that depend on it: its view, source, ads URL, entry, container
 * and implementation, its duration and position in milliseconds, and pause and resume.
 */
interface QBPlayerProtocol {
    val senderView: View
    val senderMediaSource: Any
    val senderAdsUrl: String
    val entry: Map<String, Any>
    /**
     * The only nullable member, so a player may have no plug-in container.
     */
    val pluginPlayerContainer: Any?
    val playerObject: Any

    fun playbackDuration(): Long
    fun playbackPosition(): Long
    fun pluggablePlayerPause()
    fun pluggablePlayerResume()
}
