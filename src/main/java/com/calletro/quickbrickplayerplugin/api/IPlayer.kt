/*
 * Declares the contract for a media player wrapper built on ExoPlayer types: read-only playback
 * state such as positions, duration, the current video format, the track selector and a media
 * session, one writable playWhenReady flag, and commands for opening an entry map, transport
 * control, rate, track and language selection, notifications and background play. A view is bound
 * through attach together with a CombinedEventListener, which is a Player.Listener extended with a
 * few hooks of its own. Unbinding and releasing are separate calls, detach and release. An
 * interface cannot hold state, so all of it belongs to implementers.
 */
package com.calletro.quickbrickplayerplugin.api

import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.PlayerNotificationManager.NotificationListener as PlayerNotificationListener
import com.google.android.exoplayer2.video.VideoSize

interface IPlayer {
    val isPlaying: Boolean
    val isCurrentWindowLive: Boolean
    val isPlayingAd: Boolean
    val entry: Map<String, Any>?
    val playerImpl: Any?
    val mediaSource: MediaSource?
    val adsUrl: String?
    val currentPosition: Long
    val contentPosition: Long
    val bufferedPosition: Long
    val duration: Long
    val videoFormat: Format?
    val trackSelector: MappingTrackSelector
    val mediaSession: MediaSessionCompat?

    var playWhenReady: Boolean

    /**
     * A null language is accepted here and in setTextLanguage; what null selects is left to the
     * implementation.
     */
    fun setAudioLanguage(language: String?)
    fun setTextLanguage(language: String?)
    fun selectBestSubtitles()
    fun enableSubtitles(enabled: Boolean)
    fun attach(view: PlayerView, listener: CombinedEventListener)
    fun detach()
    fun release()
    /**
     * ff and rw take a Long offset, and the interface sets no unit or sign rule for it, while
     * seekTo names milliseconds in its parameter.
     */
    fun ff(offset: Long)
    fun rw(offset: Long)
    fun setVideoRate(rate: Float)
    fun play()
    fun pause()
    fun stop()
    fun seekTo(positionMs: Long)
    fun setUserAgent(userAgent: String)
    fun open(entry: Map<String, Any>)
    fun addPlayerNotificationListener(listener: PlayerNotificationListener)
    fun enableNowPlaying(enable: Boolean)
    fun canPlayInBackground() : Boolean
    /**
     * Tracks can be picked by title or by id, both given as plain strings; which property of a
     * track each one matches is up to the implementation.
     */
    fun selectAudioTrackByTitle(title: String)
    fun selectTextTrackByTitle(title: String)
    fun selectAudioTrackById(trackId: String)
    fun selectTextTrackById(trackId: String)

    /**
     * Every callback has a default body, empty but for the three-argument onPositionDiscontinuity,
     * which calls onSeekProcessed for a seek; so an implementer overrides only the events it cares
     * about and still satisfies Player.Listener.
     */
    interface CombinedEventListener : Player.Listener {
        override fun onVolumeChanged(volume: Float) {}
        // Not part of Player.Listener, hence no override; an ad event carries a VideoPlayerEvent,
        // a string-keyed payload and a Long timestamp.
        fun sendAdEvent(event: VideoPlayerEvent, data: Map<String, Any>, timestamp: Long) {}

        override fun onTracksChanged(tracks: Tracks) {}
        override fun onIsLoadingChanged(isLoading: Boolean) {}
        override fun onLoadingChanged(isLoading: Boolean) {}
        override fun onPlaybackStateChanged(playbackState: Int) {}
        override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}
        override fun onIsPlayingChanged(isPlaying: Boolean) {}
        override fun onRepeatModeChanged(repeatMode: Int) {}
        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
        override fun onPlayerError(error: PlaybackException) {}
        override fun onPlayerErrorChanged(error: PlaybackException?) {}
        override fun onPositionDiscontinuity(reason: Int) {}
        // The two onPositionDiscontinuity overloads are separate callbacks. The three-argument
        // form routes a seek to onSeekProcessed; an implementer that overrides it takes over that
        // routing.
        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) { if (reason == Player.DISCONTINUITY_REASON_SEEK) onSeekProcessed() }
        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
        // Declared without override, so this is this interface's own hook; in the code shown, its
        // only caller is the default three-argument onPositionDiscontinuity.
        fun onSeekProcessed() {}
        override fun onAudioSessionIdChanged(audioSessionId: Int) {}
        override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {}
        // This four-argument form is its own hook, not an override; the default
        // onVideoSizeChanged(VideoSize) below is empty and does not forward to it, so an
        // implementer that wants these values must override the VideoSize form and call this one
        // itself.
        fun onVideoSizeChanged(
            width: Int,
            height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float
        ) {}
        override fun onSurfaceSizeChanged(width: Int, height: Int) {}
        override fun onRenderedFirstFrame() {}
        override fun onCues(cues: List<Cue>) {}
        override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}
        override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}
        override fun onEvents(player: Player, events: Player.Events) {}
        override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
        override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
        override fun onVideoSizeChanged(videoSize: VideoSize) {}
        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
        override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {}
        override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {}
        override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {}
        override fun onMetadata(metadata: Metadata) {}
        override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {}
    }
}
