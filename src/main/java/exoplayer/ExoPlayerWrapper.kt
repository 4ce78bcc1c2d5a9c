/*
 * Wraps one ExoPlayer behind IPlayer. It turns an entry map into a prepared media source and
 * exposes transport, track and notification controls. open stores the entry, and validateEntry
 * pulls the src url, ads url and headers from it. A source is then found in MediaSourceRegistry by
 * id or uri, or built from the stream type with optional Widevine or PlayReady DRM; it is merged
 * with side-loaded subtitles, wrapped for ads and handed to the player. attach and detach move the
 * player and one listener between views. Notifications and PlayerService run from the first open
 * or enableNowPlaying(true) that finds a media session with now-playing enabled, until
 * stopNotifications or release.
 */
package exoplayer

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.ViewGroup
import com.calletro.quickbrickplayerplugin.api.IPlayer
import com.calletro.quickbrickplayerplugin.helper.EntryHelpers
import com.calletro.quickbrickplayerplugin.exoplayer.AutoStreamFactory
import com.calletro.quickbrickplayerplugin.exoplayer.PlayerService
import com.calletro.quickbrickplayerplugin.exoplayer.utility.NotificationMediaControlsHelper
import com.calletro.util.APLogger
import com.calletro.util.OSUtil
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize
import ads.AdsEventListener
import ads.AdsMediaSourceWrapper
import app.media.MediaUrlChecker
import player.exo.tracks.TrackHelpers
import player.exo.tracks.TrackSelector
import sources.MediaSourceRegistry
import java.util.UUID

class ExoPlayerWrapper(private val context: Context) : IPlayer,
    Player.Listener,
    NotificationMediaControlsHelper.IEntryProvider {

    /**
     * Set by open and read later by buildMediaSource for "type", by addSideLoadedSources and
     * prepareSource, and by the media session metadata provider on each metadata request.
     */
    override var entry: Map<String, Any>? = null
    /**
     * Written only when validateEntry passes every check; on an early return it keeps the value
     * from the previous open.
     */
    private var contentUrl: String? = null
    override var adsUrl: String? = null
        private set
    override var mediaSource: MediaSource? = null
        private set
    /**
     * Cookie map from the entry, copied into the default request properties of every HTTP data
     * source factory built after validateEntry.
     */
    private var headers: Map<String, String>? = null

    private var nowPlayingEnabled: Boolean = false

    /**
     * Non-null exactly while notifications run; startNotifications, enableNowPlaying and
     * canPlayInBackground test it.
     */
    private var notificationManager: PlayerNotificationManager? = null
    private var notificationListener: PlayerNotificationManager.NotificationListener? = null
    private var boundListener: IPlayer.CombinedEventListener? = null
    private var playerView: PlayerView? = null

    /**
     * One meter shared by the track selector and every HTTP data source (as transfer listener), so
     * bandwidth estimates come from real content downloads.
     */
    private val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
    private var userAgent: String =
        Util.getUserAgent(context, OSUtil.getApplicationName())

    /**
     * Property initializers run in declaration order, so this field and mediaSession must stay
     * above player: createPlayer reads both and would find them unset if moved below.
     */
    private val trackSelectorHelper = TrackSelector(this, context, bandwidthMeter)
    override val mediaSession: MediaSessionCompat? = createMediaSession(context)

    private val player: ExoPlayer = createPlayer()

    /**
     * When true, validateEntry throws IllegalArgumentException on a bad entry; when false it only
     * logs and returns.
     */
    private var throwOnError = true

    /**
     * Handed to AdsMediaSourceWrapper.wrap on each prepare, so ad events from every opened entry
     * reach this one instance.
     */
    private val analyticsListener = AnalyticsListener()


    companion object {
        const val TAG = "ExoPlayer"

        // Returns null below API 21, and then the session connector in createPlayer and all
        // notifications are skipped.
        fun createMediaSession(context: Context): MediaSessionCompat? {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return null
            }
            val stateBuilder = PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY_PAUSE
                            or PlaybackStateCompat.ACTION_SEEK_TO
                            or PlaybackStateCompat.ACTION_FAST_FORWARD
                            or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            or PlaybackStateCompat.ACTION_REWIND
                            or PlaybackStateCompat.ACTION_PLAY
                            or PlaybackStateCompat.ACTION_PAUSE
                )

            val mediaSession = MediaSessionCompat(context, "MediaSession")
            mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
            )
            mediaSession.setMediaButtonReceiver(null)
            mediaSession.setPlaybackState(stateBuilder.build())
            mediaSession.setActive(true)
            return mediaSession
        }
    }

    override fun addPlayerNotificationListener(l: PlayerNotificationManager.NotificationListener) {
        notificationListener = l
    }

    /**
     * Detaching first removes the previously bound listener and clears the old view, so repeated
     * attach calls never leave two listeners on the player.
     */
    override fun attach(playerView: PlayerView, listener: IPlayer.CombinedEventListener) {
        detach()
        this.playerView = playerView
        boundListener = listener
        bindPlayer()
    }

    private fun bindPlayer() {
        // The bound listener gets player events directly, alongside this wrapper, which
        // createPlayer registers for the player's whole life.
        boundListener?.let {
            player.addListener(it)
        }
        playerView?.player = player
    }

    private fun buildMediaSource(
        contentUri: Uri,
        mediaDataSourceFactory: HttpDataSource.Factory,
        drmSessionManager: DefaultDrmSessionManager?
    ): MediaSource {
        // First match wins in the order HLS, DASH, progressive, then AutoStreamFactory; the
        // entry's "type" lets the url checker classify urls without a telling extension.
        val type: String? = entry?.get("type") as? String
        val uriString = contentUri.toString()
        val builder = when {
            MediaUrlChecker.isHlsUri(uriString, type) -> {
                HlsMediaSource.Factory(mediaDataSourceFactory)
            }

            MediaUrlChecker.isDashUri(uriString, type) -> {
                DashMediaSource.Factory(mediaDataSourceFactory)
            }

            MediaUrlChecker.isProgressiveSource(contentUri, type) -> {
                ProgressiveMediaSource.Factory(mediaDataSourceFactory)
            }

            else -> {
                AutoStreamFactory(mediaDataSourceFactory)
            }
        }
        // Without a DRM manager the source gets DRM_UNSUPPORTED, a manager that supports no DRM
        // scheme.
        return builder.setDrmSessionManagerProvider { drmSessionManager ?: DrmSessionManager.DRM_UNSUPPORTED }.createMediaSource(MediaItem.fromUri(contentUri))
    }

    override fun canPlayInBackground(): Boolean {
        // True only off TV, with no video format loaded (audio-only playback) and notifications
        // running.
        return !OSUtil.isTv() && player.videoFormat == null && notificationManager != null
    }

    private fun createDrmSessionManager(
        mediaDrmUriMap: HashMap<String, *>,
        drmDataSourceFactory: HttpDataSource.Factory
    ): DefaultDrmSessionManager? {
        // Widevine is checked before PlayReady, so a config holding both uses Widevine; if the
        // key's value is not a map, getMap returns null and the !! throws.
        return when {
            mediaDrmUriMap.containsKey("widevine") -> {
                val widevineMap = mediaDrmUriMap.getMap("widevine")
                buildDrmManager(
                    C.WIDEVINE_UUID,
                    widevineMap!!,
                    drmDataSourceFactory
                )
            }

            mediaDrmUriMap.containsKey("playready") -> {
                val playReadyMap = mediaDrmUriMap.getMap("playready")
                buildDrmManager(
                    C.PLAYREADY_UUID,
                    playReadyMap!!,
                    drmDataSourceFactory
                )
            }

            else -> {
                null
            }
        }
    }

    override fun detach() {
        unbindPlayer()
        playerView = null
        boundListener = null
    }

    private fun startNotifications() {
        // Returns without effect if notifications already run, now-playing is off or there is no
        // media session, so repeated calls are harmless.
        if (notificationManager != null) return
        if (!nowPlayingEnabled) return
        val mediaSession = this.mediaSession ?: return
        val service = Intent(context.applicationContext, PlayerService::class.java)
        val listener = object : PlayerNotificationManager.NotificationListener {
            override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
                notificationListener?.onNotificationPosted(notificationId, notification, ongoing)
            }

            override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                // Only a user dismissal pauses playback and tears notifications down; other
                // cancellations are ignored and are not forwarded to notificationListener.
                if (dismissedByUser) {
                    pause()
                    stopNotifications()
                }
            }
        }
        context.startService(service)

        // Runs handleLiveSeek before the notification's play goes to the player.
        val liveSeekPlayer = object: ForwardingPlayer(player) {
            override fun play() {
                handleLiveSeek(player, true)
                super.play()
            }
        }

        notificationManager = NotificationMediaControlsHelper.createNotification(
            this,
            context,
            mediaSession,
            listener
        ).also {
            // The manager drives the forwarding wrapper rather than the raw player, so a play
            // pressed in the notification takes the same live-seek path as play().
            it.setPlayer(liveSeekPlayer)
        }
    }

    /**
     * Undoes startNotifications: the notification is cancelled, the manager lets go of the player,
     * and the player service stops.
     */
    private fun stopNotifications() {
        // Runs even when no notification was started, since release calls this unconditionally.
        NotificationMediaControlsHelper.cancelNotification()
        notificationManager?.setPlayer(null)
        notificationManager = null
        context.stopService(Intent(context.applicationContext, PlayerService::class.java))
    }

    /**
     * Only the flag is kept while disabled; a later open calls startNotifications again, which
     * checks it.
     */
    override fun enableNowPlaying(isEnabled: Boolean) {
        nowPlayingEnabled = isEnabled
        if (isEnabled) {
            if (notificationManager == null) {
                startNotifications()
            }
        } else {
            if (notificationManager != null) {
                stopNotifications()
            }
        }
    }

    override fun enableSubtitles(enabled: Boolean) {
        trackSelectorHelper.setTextDisabled(!enabled)
    }

    private fun createPlayer(): ExoPlayer {
        val renderersFactory = DefaultRenderersFactory(context)

        val exoPlayer = ExoPlayer
            .Builder(context, renderersFactory)
            .setTrackSelector(trackSelectorHelper.getTrackSelector())
            .setSeekBackIncrementMs(10000L)
            .setSeekForwardIncrementMs(10000L)
            .build()

        mediaSession?.let { session ->
            MediaSessionConnector(session).apply {
                setPlayer(exoPlayer)
                // The provider reads the entry field on each call, so metadata follows the most
                // recent open without rebuilding the connector.
                setMediaMetadataProvider { EntryHelpers.toMediaMetadata(this@ExoPlayerWrapper.entry) }
            }
        }

        exoPlayer.setAudioAttributes(
          /* audio = */
          AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build(),
          /* handleAudioFocus = */
          true
        )
        exoPlayer.addListener(this)
        // Playback starts as soon as open's prepare has enough data, without a separate play call.
        exoPlayer.setPlayWhenReady(true)
        trackSelectorHelper.attach(exoPlayer)
        return exoPlayer
    }


    override fun ff(time: Long) {
        // Clamped to the duration: at 50000 ms with time 10000 and duration 55000, the seek goes
        // to 55000, not 60000.
        player.seekTo((player.contentPosition + time).coerceAtMost(player.duration))
    }

    override val bufferedPosition get() = player.bufferedPosition

    override val contentPosition get() = player.contentPosition

    override val currentPosition get() = player.currentPosition

    override val duration get() = player.duration

    /**
     * Exposes the raw ExoPlayer; calls made on it bypass this wrapper's live-seek and notification
     * handling.
     */
    override val playerImpl: Any get() = player

    override val trackSelector: MappingTrackSelector get() {
        return trackSelectorHelper.getTrackSelector()
    }

    override val videoFormat: Format? get() {
        return player.videoFormat
    }

    /**
     * Builds a fresh factory each time, so user agent and headers are read at open time; later
     * setUserAgent calls affect only the next open.
     */
    private fun createHttpDataSourceFactory(): HttpDataSource.Factory {
        val factory = DefaultHttpDataSource
            .Factory()
            .setUserAgent(userAgent)
            .setTransferListener(bandwidthMeter)
        val headers = headers
        if (headers != null) {
            factory.setDefaultRequestProperties(headers.map { it.key to it.value }.toMap())
        }
        return factory
    }

    /**
     * Checks entry, then its "content" map, then a non-empty "src", in that order; contentUrl,
     * adsUrl and headers are updated only after all three pass.
     */
    private fun validateEntry() {
        val entry = this.entry

        if (entry == null) {
            APLogger.error(
                TAG,
                "null entry passed to the player"
            )
            if (throwOnError) {
                throw IllegalArgumentException("null entry passed to the player")
            } else {
                return
            }
        }
        val entryStream = entry.getMap("content")
        if (entryStream == null) {
            APLogger.error(
                TAG,
                "null entry content passed to the player"
            )
            if (throwOnError) {
                throw IllegalArgumentException("null entry content passed to the player")
            } else {
                return
            }
        }
        val urlStr: String? = entryStream.getString("src")
        if (urlStr == null || urlStr.isEmpty()) {
            APLogger.error(
                TAG,
                "null or empty src url passed to the player"
            )
            if (throwOnError) {
                throw IllegalArgumentException("null or empty src url passed to the player")
            } else {
                return
            }
        }
        contentUrl = urlStr
        adsUrl = EntryHelpers.getVideoAds(entry)
        headers = EntryHelpers.getCookies(entry)
    }

    /**
     * Subtitle sources that createSubtitleSource returns null for are dropped; e.g. three text
     * tracks with one failing give a MergingMediaSource of the main source (index 0) and two
     * subtitle sources.
     */
    private fun addSideLoadedSources(
        mediaSource: MediaSource,
        dataSourceFactory: HttpDataSource.Factory,
    ): MediaSource {

        // Requires open to have set the entry.
        val tracks = EntryHelpers.getTextTracks(entry!!)
        if (tracks.isNullOrEmpty()) {
            return mediaSource
        }
        val sourcesList = tracks.mapNotNull {
            TrackHelpers.createSubtitleSource(it, dataSourceFactory)
        }.toMutableList()

        if (sourcesList.isEmpty()) {
            return mediaSource
        }
        sourcesList.add(0, mediaSource)
        return MergingMediaSource(*sourcesList.toTypedArray())
    }

    override val isCurrentWindowLive: Boolean get() {
        // Reports live for the whole time an ad plays, whatever the content is.
        return player.isPlayingAd || player.isCurrentWindowLive
    }

    override val isPlaying: Boolean get() = player.isPlaying

    override val isPlayingAd: Boolean get() = player.isPlayingAd


    private fun unbindPlayer() {
        boundListener?.let {
            player.removeListener(it)
        }
        playerView?.player = null
    }

    /**
     * With fastForward true and a live current window, jumps to position 0 of that window before
     * playback resumes; in any other case it does nothing.
     */
    private fun handleLiveSeek(exoPlayer: Player?, fastForward: Boolean) {
        if (fastForward && exoPlayer?.isCurrentWindowLive == true) {
            APLogger.debug(TAG, "seeking live content to actual 0 position" )
            exoPlayer.seekTo(0)
        }
    }

    /**
     * The field keeps the bare source, while the player receives it merged with subtitles and
     * wrapped for ads. The ads container is the player view's parent, or null when detached or
     * when that parent is not a ViewGroup.
     */
    private fun prepareSource(
        mediaSource: MediaSource,
        mediaDataSourceFactory: HttpDataSource.Factory,
    ) {
        this.mediaSource = mediaSource
        val mediaSourceWithSideLoadedAssets =
            addSideLoadedSources(mediaSource, mediaDataSourceFactory)
        val entry = this.entry!!
        val adsContainer = playerView?.parent as? ViewGroup
        val finalMediaSource = AdsMediaSourceWrapper.wrap(
            mediaSourceWithSideLoadedAssets,
            entry,
            player,
            adsContainer,
            analyticsListener,
        )
        this.player.setMediaSource(finalMediaSource)
        this.player.prepare()
    }

    private fun buildDrmManager(
        drmSchemeUuid: UUID,
        schemeConfig: Map<String, Any?>?,
        dataSourceFactory: HttpDataSource.Factory
    ): DefaultDrmSessionManager? {
        // A config without "license_url" gives no manager, and buildMediaSource then falls back to
        // DRM_UNSUPPORTED.
        if (schemeConfig != null && schemeConfig.get("license_url") != null) {
            val licenseUrl = schemeConfig["license_url"].toString()

            val drmCallback: HttpMediaDrmCallback =
                HttpMediaDrmCallback(licenseUrl, dataSourceFactory)
            val extensions = schemeConfig["extensions"] as? Map<String, Any?>

            if (extensions != null) {

                // These casts throw ClassCastException if either extension value is present but
                // not a String.
                val integrationExtension = extensions["integration"] as String?
                val customDataExtension = extensions["custom_data"] as String?
                if (customDataExtension != null) {
                    if (integrationExtension.isNullOrEmpty()) {
                        APLogger.error(TAG, "DRM integration type is missing, but custom_data is present, assuming KeyOS")
                    }

                    // custom_data is sent as the "customdata" header on license requests; a
                    // missing integration type is only logged and does not block it.
                    drmCallback.setKeyRequestProperty("customdata", customDataExtension)
                }
            }
            // Single-session manager built on a framework MediaDrm for the chosen scheme, and
            // fetching licenses through the callback above.
            val drmSessionManager = DefaultDrmSessionManager
                .Builder()
                .setUuidAndExoMediaDrmProvider(
                    drmSchemeUuid,
                    ExoMediaDrm.AppManagedProvider(FrameworkMediaDrm.newInstance(drmSchemeUuid))
                )
                .setMultiSession(false)
                .build(drmCallback)
            return drmSessionManager
        } else {
            APLogger.error(TAG, "Missing ksm_server_url key")
            return null
        }
    }


    /**
     * Forwards size, rotation and pixel ratio to the bound listener; nothing is sent while
     * detached.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        boundListener?.onVideoSizeChanged(
            videoSize.width,
            videoSize.height,
            videoSize.unappliedRotationDegrees,
            videoSize.pixelWidthHeightRatio
        )
    }

    override fun open(entry: Map<String, Any>) {
        this.entry = entry
        validateEntry()

        val contentUri = Uri.parse(contentUrl)
        val id = entry["id"]
        // A registry hit by id, or else by uri, is used as-is, skipping DRM setup and stream-type
        // detection.
        var mediaSource = if (id != null) {
            MediaSourceRegistry.findById(id.toString())
        } else {
            null
        }
        if (mediaSource == null) {
            mediaSource = MediaSourceRegistry.findByUri(contentUri)
        }
        val mediaDataSourceFactory = createHttpDataSourceFactory()

        if  (mediaSource != null) {
            prepareSource(mediaSource, mediaDataSourceFactory)
        } else {
            val drmConfig = EntryHelpers.getDrmConfig(entry)
            val finalMediaSource =
                if (drmConfig.isNullOrEmpty()) {
                    buildMediaSource(contentUri, mediaDataSourceFactory, null)
                } else {
                    val drmSessionManager =
                        createDrmSessionManager(drmConfig, mediaDataSourceFactory)
                    buildMediaSource(contentUri, mediaDataSourceFactory, drmSessionManager)
                }
            prepareSource(finalMediaSource, mediaDataSourceFactory)

        }
        // Called after prepare so the notification attaches to a player that already has the new
        // source.
        startNotifications()
    }

    override fun pause() {
        player.setPlayWhenReady(false)
    }

    override fun play() {
        // A live stream resumes from position 0 of the window rather than where it paused.
        handleLiveSeek(player, fastForward = true)
        player.setPlayWhenReady(true)
    }

    override fun release() {
        // Notifications stop first so the manager drops the player before it is released; the
        // media session goes last.
        stopNotifications()
        player.release()

        mediaSession?.release()
    }

    override fun rw(time: Long) {
        // Clamped at zero: at 5000 ms a 10000 ms rewind seeks to 0.
        player.seekTo((player.contentPosition - time).coerceAtLeast(0L))
    }

    override fun seekTo(positionMs: Long) {
        player.seekTo(positionMs)
    }

    override fun selectAudioTrackById(trackId: String) {
        trackSelectorHelper.selectAudioTrackById(trackId)
    }

    override fun selectAudioTrackByTitle(title: String) {
        trackSelectorHelper.selectAudioTrackByName(title)
    }

    override fun selectBestSubtitles() {
        trackSelectorHelper.selectPreferredTextTrack()
    }

    override fun selectTextTrackById(trackId: String) {
        trackSelectorHelper.selectTextTrackById(trackId)
    }

    override fun selectTextTrackByTitle(title: String) {
        trackSelectorHelper.selectTextTrackByName(title)
    }

    override fun setAudioLanguage(language: String?) {
        trackSelectorHelper.setPreferredAudioLanguage(language)
    }

    override var playWhenReady: Boolean
        get() = player.playWhenReady
        set(playWhenReady) {
        // Routed through play and pause, so setting true also runs the live seek.
        if (playWhenReady) {
            play()
        } else {
            pause()
        }
    }

    override fun setTextLanguage(language: String?) {
        trackSelectorHelper.setPreferredTextLanguage(language)
    }

    override fun setUserAgent(userAgent: String) {
        this.userAgent = userAgent
    }

    override fun setVideoRate(speed: Float) {
        // Only speed is set; pitch stays at its normal value.
        val playbackParameters = PlaybackParameters(speed)
        player.setPlaybackParameters(playbackParameters)
    }

    /**
     * Unlike stopNotifications, this leaves the notification manager and PlayerService running and
     * the player prepared at position 0.
     */
    override fun stop() {
        player.setPlayWhenReady(false)
        player.seekTo(0)
        NotificationMediaControlsHelper.cancelNotification()
    }

    /**
     * Adds nothing to AdsEventListener; its instance is what prepareSource hands to the ads
     * wrapper.
     */
    inner class AnalyticsListener : AdsEventListener() {

    }
}
