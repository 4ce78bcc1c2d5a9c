/*
 * Hosts a shared ExoPlayer-based player inside a React Native view and turns its playback
 * callbacks into QuickBrickPlayer events such as onLoad, onProgressChange, onBuffer, onPause and
 * onEnd. One player lives in a PlayerHolder LiveData that several views can share: init creates it
 * if absent and retains the holder, attaching to the window starts observing it, and onChanged
 * binds the player to this view's PlayerView and opens or re-announces the requested item.
 * setPlayableItem records the item from React and opens it when it differs from what is playing. A
 * lazily built SenderPluginAdapter reports create, progress, finish and dismiss to
 * PlayerDependencyPluginManager. Detaching disposes the progress ticker, stops observing, releases
 * the holder and clears the player, in that order.
 */
package com.calletro.quickbrickplayerplugin.react

import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerDependencyPluginManager
import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerSenderPlugin
import com.calletro.player_protocol.api.PlayerEventCompletionListener
import com.calletro.quickbrickplayerplugin.R
import com.calletro.quickbrickplayerplugin.api.IPlayer
import com.calletro.quickbrickplayerplugin.api.VideoPlayerEvent
import com.calletro.quickbrickplayerplugin.helper.EntryHelpers
import app.playerbridge.ArgumentsBuilder
import app.playerbridge.TrackInfoMapper
import com.calletro.util.APLogger
import com.calletro.util.OSUtil
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.ui.PlayerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import playback.PlayerHolder
import exoplayer.ExoPlayerWrapper

/**
 * Each instance retains the process-wide PlayerHolder in init and releases it on detach, so the
 * retain and release calls must stay paired even when several of these views exist at once.
 */
class QuickBrickDefaultPlayerView(context: Context) :
    FrameLayout(context),
    QuickBrickPlayer,
    Observer<IPlayer>,
    IPlayer.CombinedEventListener {
    /**
     * The inflated layout; it is this view's only child and is also passed to the sender adapter.
     */
    private val rootView: View
    private val playerView: PlayerView

    /**
     * Obtained through getInstance, so every view of this class shares the same holder and player.
     */
    private val playerHolder: PlayerHolder
    /**
     * Replaced by every LiveData delivery in onChanged and set to null on detach, which makes the
     * null-guarded callbacks do nothing afterwards.
     */
    var player: IPlayer? = null
    private var playerState: String? = null
    /**
     * The item last requested from React; onChanged compares its "id" with the player's entry to
     * decide between reopening and re-announcing.
     */
    private var playableItem: Map<String, Any>? = null
    /**
     * Last buffering state sent to React; setBuffering uses it to drop repeats, while reopening
     * and playback end reset it directly without sending an event.
     */
    private var buffering = false
    /**
     * Cached adapter for the current media; cleared whenever a new item is opened so the next
     * getSenderAdapter call builds one for the new media source.
     */
    private var senderAdapter: SenderPluginAdapter? = null
    /**
     * One-second progress ticker; created in onPlayerReady for non-live content and disposed on
     * live content or on detach.
     */
    private var progressSubscription: Disposable? = null
    /**
     * Chooses between inline and immersive system UI; defaults to inline.
     */
    private var inline: Boolean = true

    /**
     * Passed to the plugin manager when an item finishes; once the sender plugins call back, it
     * stops playback, rewinds to 0 and fires onEnd, whatever the finished flag says.
     */
    class PlayEndListener(private val player: IPlayer, private val view: QuickBrickDefaultPlayerView) :
        PlayerEventCompletionListener {
        override fun onFinish(finished: Boolean) {
            player.playWhenReady = false
            player.seekTo(0)
            view.onEnd()
        }
    }

    /**
     * The order matters: the layout is inflated and added first, then the shared player is fetched
     * or created, and the holder is retained before any player setup.
     */
    init {
        val inflater = OSUtil.getLayoutInflater(context)

        this.rootView = inflater.inflate(R.layout.mobile_video_view, null)

        playerView = rootView.findViewById<PlayerView>(R.id.video_view)!!
        this.addView(rootView)
        playerHolder = PlayerHolder.getInstance()
        // Only the first view to run here creates the player; it uses the application context
        // because the player is kept in the shared holder rather than by this view.
        if (playerHolder.playerData.value == null) {
            playerHolder.playerData.value = ExoPlayerWrapper(context.applicationContext)
        }
        player = playerHolder.playerData.value
        playerHolder.retain()
        this.keepScreenOn = true

        // The user agent is applied only when the mapper supplies one; otherwise the player keeps
        // its own default.
        val userAgent = TrackInfoMapper.getUserAgent()
        if (userAgent != null) {
            player?.setUserAgent(userAgent)
        }
        val padding = context.resources.getDimensionPixelOffset(R.dimen.subtitles_padding)
        playerView.subtitleView?.setPadding(padding, padding, padding, padding)

        // Applies the default inline system UI right away instead of waiting for the first layout.
        updateSystemUi()
    }

    companion object {
        private const val TAG = "QuickBrickDefaultPlayerView"

        /**
         * The tick count is ignored; each tick sends position, duration and buffered position to
         * React and, when a sender adapter can be built, position and duration to the plugins.
         */
        private fun reportProgress(
            view: QuickBrickDefaultPlayerView,
            tick: Long
        ) {
            val _player = view.player ?: return
            view.onProgressChange(
                _player.currentPosition,
                _player.duration,
                _player.bufferedPosition
            )
            view.getSenderAdapter(view.player!!)?.let {
                PlayerDependencyPluginManager.playerProgressUpdate(
                    it,
                    _player.currentPosition,
                    _player.duration
                )
            }
        }

        /**
         * Emits the position that the ticker passes on to reportProgress.
         */
        private fun currentPositionTick(
            view: QuickBrickDefaultPlayerView,
            tick: Long
        ) = view.player?.currentPosition

        /**
         * Used by the ticker to skip ticks while paused, and also when there is no player.
         */
        private fun isPlayingTick(view: QuickBrickDefaultPlayerView, tick: Long) =
            view.player?.isPlaying ?: false
    }

    /**
     * Builds the adapter lazily and returns null until the player has a media source; a missing
     * ads URL becomes an empty string. Once cached, the adapter is returned whatever player is
     * passed.
     */
    fun getSenderAdapter(player: IPlayer): SenderPluginAdapter? {
        if (this.senderAdapter != null) return this.senderAdapter; else {
            if (player.mediaSource != null) this.senderAdapter = SenderPluginAdapter(
                rootView,
                player.mediaSource!!,
                player.adsUrl ?: "",
                player.entry as Map<String, Any>,
                playerView,
                player.playerImpl!!
            ) else return null
            return this.senderAdapter
        }
    }

    /**
     * The whole frame, not the inner PlayerView, is what gets placed in the React hierarchy.
     */
    override fun getPlayerView(): View {
        return this
    }

    /**
     * The dismiss notice must go out before the adapter is cleared. Removing the observer keeps a
     * later LiveData change from rebinding the player to this dead view, and nulling the player
     * silences any remaining callbacks.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        getSenderAdapter(player!!)?.let { PlayerDependencyPluginManager.playerDidDismiss(it) }

        resetSenderAdapter()

        progressSubscription?.dispose()
        player?.detach()
        playerHolder.playerData.removeObserver(this)
        playerHolder.release()
        removeAllViews()

        player = null
    }

    /**
     * Sends onBuffer only on a real change; two STATE_BUFFERING callbacks in a row produce a
     * single onBuffer(true).
     */
    private fun setBuffering(value: Boolean) {
        if (buffering == value) return

        buffering = value
        onBuffer(player?.currentPosition ?: 0, buffering)
    }

    /**
     * Fits the video inside the view while keeping its aspect ratio. For a 1920x1080 view and a
     * 1440x1080 video, the view is wider, so rWidth = 1080*1440/1080 = 1440 and rLeft = 240. For a
     * 1080x1920 view and a 1920x1080 video, rHeight = 1080*1080/1920 = 607 and rTop = 656.
     */
    private fun updateVideoLayout() {
        val format = player?.videoFormat ?: return

        // Children are laid out in this view's own coordinates, so its position in the parent
        // plays no part.
        val width = this.width
        val height = this.height

        if (width / height.toFloat() > format.width / format.height.toFloat() &&
            format.width > 0 && format.height > 0
        ) {
            // The multiplication runs before the division in integer arithmetic, so the result is
            // truncated only once.
            val rWidth = (height * format.width / format.height)
            val rLeft = (width - rWidth) / 2
            playerView.videoSurfaceView?.layout(
                rLeft,
                0,
                rLeft + rWidth,
                height
            )
            playerView.subtitleView?.layout(
                rLeft,
                0,
                rLeft + rWidth,
                height
            )
        } else {
            val rHeight = (width * format.height) / format.width
            val rTop = (height - rHeight) / 2
            playerView.videoSurfaceView?.layout(
                0,
                rTop,
                width,
                rTop + rHeight
            )
        }
    }

    private fun resetSenderAdapter() {
        senderAdapter = null
    }

    /**
     * Returns early until the track selector has mapped tracks. The audio and subtitle arrays are
     * sent only with onLoad; otherwise just a progress update goes out. The video is re-fitted
     * last because the format may only now be known.
     */
    fun dispatchTrackInfo(player: IPlayer, shouldDispatchLoad: Boolean) {
        val mappedTrackInfo = player.trackSelector.currentMappedTrackInfo ?: return

        val sub = Arguments.createArray()
        val audio = Arguments.createArray()
        TrackInfoMapper.collectTracks(mappedTrackInfo, sub, audio)

        if (shouldDispatchLoad) {
            val format = player.videoFormat
            onLoad(
                player.duration.toDouble(),
                player.currentPosition.toDouble(),
                format?.width ?: 0,
                format?.height ?: 0,
                audio,
                sub,
                player.isCurrentWindowLive
            )
        } else {
            onProgressChange(
                player.currentPosition,
                player.duration,
                player.bufferedPosition
            )
        }

        updateVideoLayout()
    }

    /**
     * Every cue change sends the full list of current cue texts, and an empty list sends an empty
     * array.
     */
    override fun onCues(cues: List<Cue>) {
        val subtitles = Arguments.createArray()

        cues.forEach { subtitles.pushString("${it.text}") }
        sendEvent(
            VideoPlayerEvent.eventSubtitles,
            ArgumentsBuilder().putArray("subtitles", subtitles).build()
        )
    }

    /**
     * The qualified super call selects QuickBrickPlayer's implementation among the supertypes.
     */
    override fun audioBecomingNoisy() {
        super<QuickBrickPlayer>.audioBecomingNoisy()
    }

    /**
     * Both modes set the display cutout to short edges on API 28 and later; inline clears all
     * flags, while the other mode hides the status and navigation bars with sticky immersive mode.
     * The context must be a ThemedReactContext for the casts to hold.
     */
    private fun updateSystemUi() {
        if (inline) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((context as ThemedReactContext).currentActivity?.window?.attributes)?.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            systemUiVisibility = 0
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((context as ThemedReactContext).currentActivity?.window?.attributes)?.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE or
                SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                SYSTEM_UI_FLAG_FULLSCREEN or
                SYSTEM_UI_FLAG_LOW_PROFILE
        }
    }

    /**
     * Ticks every second on the main thread but emits only while playing, so a paused player sends
     * no progress.
     */
    private fun createPositionTicker(): Observable<Long> {
        return Observable
            .interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .filter { isPlayingTick(this, it) }
            .map { currentPositionTick(this, it) }
    }

    fun startBuffering() {
        setBuffering(true)
    }

    /**
     * Plugins are told the item finished, and progress is reported as duration over duration.
     * onEnd then comes only through PlayEndListener, so if no adapter can be built neither call is
     * made here.
     */
    fun onPlaybackEnded() {
        buffering = false
        player?.let { _player ->
            getSenderAdapter(_player)?.let {
                PlayerDependencyPluginManager.playerDidFinishPlayItem(
                    it, PlayEndListener(_player, this)
                )
                PlayerDependencyPluginManager.playerProgressUpdate(
                    it, _player.duration, _player.duration
                )
            }
        }
    }

    /**
     * Clears buffering, sending onBuffer(false) if it was set, then reports a stall and a pause
     * with the Idle reason at the current position, or 0 without a player.
     */
    fun onPlayerIdle() {
        setBuffering(false)
        onPlaybackStalled(player?.currentPosition ?: 0)
        onPause(
            player?.currentPosition ?: 0,
            VideoPlayerEvent.PlayWhenReadyChangeReason.Idle.value
        )
    }

    /**
     * LiveData delivers its current value once the activity is started, so onChanged runs soon
     * after attaching; the activity must be a LifecycleOwner.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        playerHolder.playerData.observe((context as ThemedReactContext).currentActivity as LifecycleOwner, this)
    }

    /**
     * A null player ends playback. An already playing player is adopted as is, and its entry
     * becomes the requested item. Otherwise, with no request nothing more happens, a different id
     * reopens the requested item, and the same id only re-sends track info; every non-null path
     * announces playerDidCreate.
     */
    override fun onChanged(t: IPlayer?) {
        player = t

        if (t == null) {
            onEnd()
        } else {
            t.attach(playerView, this)

            if (player?.isPlaying == true) {
                this.playableItem = player!!.entry!!
                dispatchTrackInfo(player!!, player!!.playWhenReady)
                player?.let { getSenderAdapter(it)?.let { it1 -> PlayerDependencyPluginManager.playerDidCreate(it1) } }
                return
            }

            if (this.playableItem == null) return

            if (this.playableItem!!["id"] != player?.entry?.get("id")) {
                buffering = false
                resetSenderAdapter()
                player?.open(playableItem!!)
                player?.let { getSenderAdapter(it)?.let { it1 -> PlayerDependencyPluginManager.playerDidCreate(it1) } }
            } else {
                dispatchTrackInfo(player!!, player!!.playWhenReady)
                player?.let { getSenderAdapter(it)?.let { it1 -> PlayerDependencyPluginManager.playerDidCreate(it1) } }
            }
        }
    }

    /**
     * Because each layout reapplies the system UI, a setInline change shows at the next layout.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateSystemUi()
        updateVideoLayout()
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        APLogger.debug(TAG, "isLoading: $isLoading")
    }

    /**
     * Maps play and pause toggles to onResume and onPause with the reason's name.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        if (player == null) return
        if (playWhenReady) onResume(player!!.currentPosition, TrackInfoMapper.reasonName(reason))
        else onPause(player!!.currentPosition, TrackInfoMapper.reasonName(reason))
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        APLogger.debug(TAG, "playbackParameters: ${playbackParameters.speed}")
    }

    override fun onPlayerError(error: PlaybackException) {
        APLogger.error(TAG, "onPlayerError error: " + error.localizedMessage, error)
        onError(error.localizedMessage!!, error)
    }

    /**
     * Routes each ExoPlayer state to its handler; READY also starts the progress ticker.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> onPlayerReady(playWhenReady)
            Player.STATE_BUFFERING -> startBuffering()
            Player.STATE_ENDED -> onPlaybackEnded()
            Player.STATE_IDLE -> onPlayerIdle()
        }
    }

    override fun onPositionDiscontinuity(reason: Int) {
        APLogger.debug(TAG, "onPositionDiscontinuity. reason: $reason")
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        APLogger.debug(TAG, "repeatMode: $repeatMode")
    }

    /**
     * Reports the position after the seek has been applied.
     */
    override fun onSeekProcessed() {
        player?.let { _player ->
            val position = _player.currentPosition
            APLogger.debug(TAG, "onSeekProcessed: $position")
            sendSeekProcessed(position)
        }
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        APLogger.debug(TAG, "shuffleModeEnabled: $shuffleModeEnabled")
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        APLogger.debug(TAG, "timeline: ${timeline.windowCount}")
    }

    override fun onTracksChanged(tracks: Tracks) {
        APLogger.debug(TAG, "trackGroups: ${tracks.groups.size}")
    }

    /**
     * A new video size changes the aspect ratio, so the surface is re-fitted.
     */
    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        updateVideoLayout()
    }

    /**
     * A new ticker is created only if none is running, so repeated READY states do not stack
     * tickers; live content stops it. dispatchTrackInfo then sends onLoad when playWhenReady is
     * true and only progress otherwise.
     */
    fun onPlayerReady(playWhenReady: Boolean) {
        onReadyForDisplay()
        setBuffering(false)
        if (playWhenReady) onResume(
            player?.currentPosition ?: 0,
            VideoPlayerEvent.PlayWhenReadyChangeReason.VideoReady.value
        )
        if (player == null || player!!.isCurrentWindowLive) {
            progressSubscription?.dispose()
            progressSubscription = null
        } else if (progressSubscription == null || progressSubscription!!.isDisposed) {
            progressSubscription = createPositionTicker()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { reportProgress(this, it) }
        }
        player?.let { dispatchTrackInfo(it, playWhenReady) }
    }

    fun pause() {
        updateSystemUi()
        player?.pause()
    }

    fun play() {
        updateSystemUi()
        player?.play()
    }

    /**
     * onSeek receives the position from before the seek.
     */
    fun playerSeekTo(seekTime: Long) {
        onSeek(player?.currentPosition, seekTime)
        player?.seekTo(seekTime)
    }

    fun selectAudioTrackById(trackId: String) {
        player?.selectAudioTrackById(trackId)
    }

    fun selectAudioTrackByTitle(trackName: String) {
        player?.selectAudioTrackByTitle(trackName)
    }

    /**
     * A null or empty id hides subtitles instead of selecting a track.
     */
    fun selectTextTrackById(trackId: String?) {
        if (trackId == null || trackId.isEmpty()) {
            showNativeSubtitles(false)
        } else {
            player?.selectTextTrackById(trackId)
            showNativeSubtitles(true)
        }
    }

    fun selectTextTrackByTitle(trackName: String?) {
        if (trackName == null || trackName.isEmpty()) {
            showNativeSubtitles(false)
        } else {
            player?.selectTextTrackByTitle(trackName)
            showNativeSubtitles(true)
        }
    }

    fun setAudioLanguage(language: String?) {
        player?.setAudioLanguage(language)
    }

    /**
     * Only stored; updateSystemUi applies it on the next layout, play, pause or item change.
     */
    override fun setInline(inline: Boolean) {
        this.inline = inline
    }

    fun setNowPlaying(showNowPlaying: Boolean) {
        player?.enableNowPlaying(showNowPlaying)
    }

    /**
     * Reopens unless the same id is already playing, so the same item while paused is reopened.
     * playerDidCreate is sent only while attached, because otherwise onChanged announces it on
     * attach.
     */
    override fun setPlayableItem(entry: ReadableMap) {
        playableItem = entry.toHashMap()

        if (playableItem == null || playableItem!!.isEmpty()) {
            APLogger.error(TAG, "Null or empty entry passed to the player")
        } else {
            player?.let { _player ->
                if (!_player.isPlaying || _player.entry?.get("id") != playableItem!!["id"]) {
                    buffering = false
                    // The receivers are done with the previous item; once attached, onChanged no
                    // longer announces a new one, so it is announced here.
                    senderAdapter?.let { PlayerDependencyPluginManager.playerDidDismiss(it) }
                    resetSenderAdapter()
                    _player.open(playableItem!!)
                    if (isAttachedToWindow) getSenderAdapter(_player)?.let { PlayerDependencyPluginManager.playerDidCreate(it) }
                }
            }
            // Audio content lets the screen sleep; video keeps it on.
            this.keepScreenOn = !EntryHelpers.isAudioContent(playableItem!!)
        }

        updateSystemUi()
    }

    override fun setPlayerState(state: String?) {
        playerState = state
    }

    fun setSource(source: ReadableMap) {
        TODO("Not implemented")
    }

    /**
     * Sets the rate first, then reports it to React.
     */
    fun setVideoRate(rate: Float) {
        player?.setVideoRate(rate)
        onPlaybackRateChange(rate)
    }

    /**
     * INVISIBLE hides subtitles but keeps their layout space.
     */
    fun showNativeSubtitles(enable: Boolean) {
        player?.enableSubtitles(enable)
        playerView.subtitleView?.visibility = if (enable) View.VISIBLE else View.INVISIBLE
    }

    fun showSubtitlesLanguage(language: String?) {
        player?.setTextLanguage(language)
    }

    /**
     * An inner class, so playback queries read the view's current player and return 0 once the
     * view has detached.
     */
    inner class SenderPluginAdapter(
        override var senderView: View,
        override var senderMediaSource: Any,
        override var senderAdsUrl: String,
        override var entry: Map<String, Any>,
        override var pluginPlayerContainer: Any?,
        override var playerObject: Any
    ) : PlayerSenderPlugin {
        override fun playbackDuration(): Long {
            return player?.duration ?: 0
        }

        override fun playbackPosition(): Long {
            return player?.currentPosition ?: 0
        }

        override fun pluggablePlayerPause() {
            player?.pause()
        }

        override fun pluggablePlayerResume() {
            player?.play()
        }
    }
}
