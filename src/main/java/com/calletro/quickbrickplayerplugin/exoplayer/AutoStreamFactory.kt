/*
 * Builds media sources whose type is decided only when the player prepares them, not when they are
 * created. createMediaSource returns an AutoMediaSource wrapper. Its prepareSource opens the
 * item's URI over HTTP, picks an HLS, DASH or progressive factory from the Content-Type header or
 * from the first bytes of the body, applies any stored DRM provider and load-error policy, then
 * creates and prepares the real source. Listener and release calls made before that are queued and
 * replayed. enable, disable and maybeThrowSourceInfoRefreshError do nothing until then, while
 * createPeriod and releasePeriod require it.
 */
package com.calletro.quickbrickplayerplugin.exoplayer

import android.os.Handler
import com.calletro.util.APLogger
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.analytics.PlayerId
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.MediaPeriod
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.Allocator
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.TransferListener
import java.io.IOException
import java.nio.charset.Charset

/**
 * httpDataSourceFactory serves both the probing request in prepareSource and every factory chosen
 * from it.
 */
class AutoStreamFactory(private val httpDataSourceFactory: HttpDataSource.Factory) : MediaSource.Factory {

  /**
   * Passed on to the chosen factory only when non-null, so the factory otherwise keeps its own
   * default.
   */
  private var drmSessionManagerProvider: DrmSessionManagerProvider? = null
  /**
   * Written by every AutoMediaSource's prepareSource, so it holds the factory chosen by the most
   * recently prepared source.
   */
  private lateinit var factory: MediaSource.Factory
  private var loadErrorHandlingPolicy: LoadErrorHandlingPolicy? = null

  /**
   * Setters only store their value and return this, so they can be called in any order before
   * createMediaSource;
   * the stored values are applied when the source prepares.
   */
  override fun createMediaSource(mediaItem: MediaItem): MediaSource {
    return AutoMediaSource(mediaItem)
  }

  override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSource.Factory {
    this.drmSessionManagerProvider = drmSessionManagerProvider
    return this
  }

  /**
   * These are the three kinds of source that prepareSource can route to.
   */
  override fun getSupportedTypes(): IntArray {
    return intArrayOf(C.CONTENT_TYPE_DASH, C.CONTENT_TYPE_HLS, C.CONTENT_TYPE_OTHER)
  }

  override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSource.Factory {
    this.loadErrorHandlingPolicy = loadErrorHandlingPolicy
    return this
  }

  /**
   * Declared inner so it can read the outer factory's stored settings and write its factory field.
   */
  inner class AutoMediaSource(private val mediaItem: MediaItem) : MediaSource {
    /**
     * Null until prepareSource creates it; runOrQueue uses this null state to decide whether to
     * queue.
     */
    private var source: MediaSource? = null
    /**
     * Calls made before the delegate exists are queued here and replayed once in prepareSource, in arrival
     * order, before the delegate is prepared.
     */
    private val pendingActions = mutableListOf<() -> Unit?>()

    override fun getMediaItem(): MediaItem {
      return mediaItem
    }

    override fun addEventListener(handler: Handler, eventListener: MediaSourceEventListener) {
      runOrQueue { source?.addEventListener(handler, eventListener) }
    }

    // Runs the action now if the delegate source exists, otherwise keeps it until the source is prepared
    fun runOrQueue(action: () -> Unit?) {
      if (source == null) pendingActions.add(action)
      else action()
    }

    override fun addDrmEventListener(handler: Handler, eventListener: DrmSessionEventListener) {
      runOrQueue { source?.addDrmEventListener(handler, eventListener) }
    }

    override fun removeDrmEventListener(eventListener: DrmSessionEventListener) {
      runOrQueue { source?.removeDrmEventListener(eventListener) }
    }

    @Throws(IOException::class)
    override fun maybeThrowSourceInfoRefreshError() {
      // Does nothing until prepareSource has created the delegate.
      source?.maybeThrowSourceInfoRefreshError()
    }

    override fun prepareSource(caller: MediaSource.MediaSourceCaller, mediaTransferListener: TransferListener?, playerId: PlayerId) {
      // Open the stream to choose a factory from its Content-Type, or by peeking its first bytes
      val dataSource: HttpDataSource = httpDataSourceFactory.createDataSource()
      try {
        // Throws if the MediaItem has no local configuration; the finally block still closes the
        // data source before the exception leaves.
        val playbackProperties = mediaItem.localConfiguration!!

        // open returns the number of bytes to read, or C.LENGTH_UNSET when the server gives no
        // length, and createFactoryByPeeking handles that case.
        val length: Int = dataSource.open(DataSpec.Builder().setUri(playbackProperties.uri).build()).toInt()
        // A missing header gives null, and only the first value is used if the header repeats.
        val contentType: String? = dataSource.responseHeaders["Content-Type"]?.getOrNull(0)
        val shouldPeek: Boolean = contentType.isNullOrEmpty()

        // Checks run in order and the first match wins. They are case-sensitive substring tests,
        // so "application/vnd.apple.mpegurl; charset=utf-8" matches the Apple branch, while
        // "application/x-mpegURL" matches none and ends up peeking.
        factory = when {
          shouldPeek -> {
            APLogger.error("AutoStreamFactory", "Could not determine stream format ${playbackProperties.uri}, peeking the stream")
            createFactoryByPeeking(length, dataSource)
          }
          // This branch is reached only when contentType is non-empty, so !! cannot throw here.
          contentType!!.contains("x-mpegurl") -> HlsMediaSource.Factory(httpDataSourceFactory)
          contentType.contains("application/vnd.apple.mpegurl") -> HlsMediaSource.Factory(httpDataSourceFactory)
          contentType.contains("dash+xml") -> DashMediaSource.Factory(httpDataSourceFactory)
          else -> {
            APLogger.error("AutoStreamFactory", "Content-Type $contentType is not explicitly handled, peeking the stream")
            createFactoryByPeeking(length, dataSource)
          }
        }
      }
      finally {
        // Peeking has already read from this connection, so closing it is fine. The chosen source
        // later opens its own connection.
        dataSource.close()
      }

      // Only reached if the try block assigned factory; an exception from open propagates out of
      // prepareSource.
      factory.let {
        if (drmSessionManagerProvider != null)
          it.setDrmSessionManagerProvider(drmSessionManagerProvider!!)

        if (loadErrorHandlingPolicy != null)
          it.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy!!)

        source = it.createMediaSource(mediaItem)
        pendingActions.forEach { action -> action() }
        // Clearing after the replay stops a later prepareSource on this wrapper from replaying the
        // same actions again.
        pendingActions.clear()
        source!!.prepareSource(caller, mediaTransferListener, playerId)
      }
    }

    private fun createFactoryByPeeking(length: Int, dataSource: HttpDataSource): MediaSource.Factory {
      try {
        // Try to determine the content type by peeking the stream
        // and looking for the playlist's signature
        // An unknown length (C.LENGTH_UNSET, as for a chunked answer) still peeks up to 256 bytes.
        val bytePeekSize = if (length < 0) 256 else length.coerceAtMost(256)
        val videoData = ByteArray(bytePeekSize)
        // read can return fewer bytes than requested, and that count is ignored; unread bytes stay
        // zero and do not affect the signature search.
        dataSource.read(videoData, 0, bytePeekSize)

        // Both signatures are ASCII, so they match under any ASCII-compatible default charset.
        val content = String(videoData, Charset.defaultCharset())

        return when {
          content.contains("#EXTM3U", ignoreCase = true) -> {
            HlsMediaSource.Factory(httpDataSourceFactory)
          }
          content.contains("<MPD", ignoreCase = true) -> {
            DashMediaSource.Factory(httpDataSourceFactory)
          }
          else -> {
            APLogger.error("AutoStreamFactory", "Could not determine stream format, falling back to ProgressiveMediaSource")
            ProgressiveMediaSource.Factory(httpDataSourceFactory)
          }
        }
      }
      catch (e: Exception) {
        APLogger.error("AutoStreamFactory", "Error while peeking the stream, falling back to ProgressiveMediaSource", e)
        return ProgressiveMediaSource.Factory(httpDataSourceFactory)
      }
    }

    /**
     * Before prepareSource this does nothing and is not queued, unlike the listener calls.
     */
    override fun enable(caller: MediaSource.MediaSourceCaller) {
      source?.enable(caller)
    }

    override fun disable(caller: MediaSource.MediaSourceCaller) {
      source?.disable(caller)
    }

    override fun removeEventListener(eventListener: MediaSourceEventListener) {
      runOrQueue { source?.removeEventListener(eventListener) }
    }

    /**
     * If called before preparation, the release is queued and runs during the next prepareSource,
     * before the delegate is prepared.
     */
    override fun releaseSource(caller: MediaSource.MediaSourceCaller) {
      runOrQueue { source?.releaseSource(caller) }
    }

    override fun createPeriod(id: MediaSource.MediaPeriodId, allocator: Allocator, startPositionUs: Long): MediaPeriod {
      // Requires prepareSource to have run first; otherwise this throws.
      return source!!.createPeriod(id, allocator, startPositionUs)
    }

    override fun releasePeriod(mediaPeriod: MediaPeriod) {
      // Throws NullPointerException if prepareSource has not run.
      source!!.releasePeriod(mediaPeriod)
    }
  }
}
