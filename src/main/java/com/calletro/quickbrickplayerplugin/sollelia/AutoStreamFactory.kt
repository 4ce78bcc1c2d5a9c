package com.calletro.quickbrickplayerplugin.sollelia

import android.os.Handler
import com.calletro.util.APLogger
import com.google.android.exoplayer2.drm.c_2
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.i_2
import com.google.android.exoplayer2.source.j_2
import com.google.android.exoplayer2.source.n_2
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.g_2
import java.io.IOException
import java.nio.charset.Charset
import r4.w0_2
import u5.r_2
import w4.u_2

/**
 * Chooses HLS, DASH or progressive per media item at prepare time, then forwards the settings it
 * was given to the chosen factory.
 */
class AutoStreamFactory(private val httpDataSourceFactory: HttpDataSource.a_2) : r_2 {
  companion object {
  }

  private var streamKeys: u_2? = null
  private lateinit var factory: r_2
  private var drmUserAgent: String? = null
  private var drmSessionManager: c_2? = null
  private var loadErrorHandlingPolicy: g_2? = null
  private var drmHttpDataSourceFactory: HttpDataSource.a_2? = null

  /**
   * Setters only store their value and return this, so they can be called in any order before b;
   * the stored values are applied when the source prepares.
   */
  override fun a(userAgent: String?): r_2 {
    this.drmUserAgent = userAgent
    return this
  }

  override fun b(mediaItem: w0_2): i_2 {
    return AutoMediaSource(mediaItem)
  }

  override fun c(streamKeys: u_2?): r_2 {
    this.streamKeys = streamKeys
    return this
  }

  override fun d(drmHttpDataSourceFactory: HttpDataSource.a_2?): r_2 {
    this.drmHttpDataSourceFactory = drmHttpDataSourceFactory
    return this
  }

  override fun e(): IntArray {
    // stream type constants handled by this factory
    return arrayOf(0, 2, 4).toIntArray()
  }

  override fun f(drmSessionManager: c_2?): r_2 {
    this.drmSessionManager = drmSessionManager
    return this
  }

  override fun g(loadErrorHandlingPolicy: g_2?): r_2 {
    this.loadErrorHandlingPolicy = loadErrorHandlingPolicy
    return this
  }

  inner class AutoMediaSource(val mediaItem: w0_2) : i_2 {
    private var source: i_2? = null
    /**
     * Calls made before the delegate exists are queued here and replayed once in c, in arrival
     * order, before the delegate is prepared.
     */
    private val pendingActions = mutableListOf<() -> Unit?>()

    override fun h(): w0_2 {
      return mediaItem
    }

    override fun d(handler: Handler, eventListener: j_2) {
      runOrQueue { source?.d(handler, eventListener) }
    }

    // Runs the action now if the delegate source exists, otherwise keeps it until the source is prepared
    fun runOrQueue(action: () -> Unit?) {
      if (source == null) pendingActions.add(action)
      else action()
    }

    override fun i(handler: Handler, eventListener: com.google.android.exoplayer2.drm.b_2) {
      runOrQueue { source?.i(handler, eventListener) }
    }

    override fun l(eventListener: com.google.android.exoplayer2.drm.b_2) {
      runOrQueue { source?.l(eventListener) }
    }

    @Throws(IOException::class)
    override fun m() {
      // Does nothing until c has created the delegate.
      source?.m()
    }

    override fun c(caller: i_2.b_2, mediaTransferListener: n6.r_2?) {
      // Open the stream to choose a factory from its Content-Type, or by peeking its first bytes
      val dataSource: HttpDataSource = httpDataSourceFactory.a()
      try {
        // Throws if the media item has no playback properties, before any bytes are read.
        val playbackProperties = mediaItem.b!!

        // Opens the URI once; the returned length bounds the peek and the response headers decide
        // the factory.
        val bytesRead: Int = dataSource.b(com.google.android.exoplayer2.upstream.b_2.b_3().i(playbackProperties.a).a()).toInt()
        val contentType: String? = dataSource.d()["Content-Type"]?.getOrNull(0)
        // A missing or empty Content-Type header goes straight to peeking.
        val shouldPeek: Boolean = contentType.isNullOrEmpty()

        factory = when {
          shouldPeek -> {
            APLogger.error("AutoStreamFactory", "Could not determine stream format ${playbackProperties.a}, peeking the stream")
            createFactoryByPeeking(bytesRead, dataSource)
          }
          // Matches by substring, so values with parameters such as a charset suffix still match.
          contentType!!.contains("x-mpegurl") -> HlsMediaSource.Factory(httpDataSourceFactory)
          contentType!!.contains("application/vnd.apple.mpegurl") -> HlsMediaSource.Factory(httpDataSourceFactory)
          contentType!!.contains("dash+xml") -> DashMediaSource.Factory(httpDataSourceFactory)
          else -> {
            APLogger.error("AutoStreamFactory", "Content-Type $contentType is not explicitly handled, peeking the stream")
            createFactoryByPeeking(bytesRead, dataSource)
          }
        }
      }
      finally {
        // Closed on every path, including after peeking, so the connection is not reused by the
        // chosen source.
        dataSource.close()
      }

      factory.let {
        // Only settings that were set are forwarded, leaving the chosen factory's defaults in
        // place otherwise.
        if (drmUserAgent != null)
          it.a(drmUserAgent)

        if (drmSessionManager != null)
          it.f(drmSessionManager)

        if (streamKeys != null)
          it.c(streamKeys)

        if (loadErrorHandlingPolicy != null)
          it.g(loadErrorHandlingPolicy)

        if (drmHttpDataSourceFactory != null)
          it.d(drmHttpDataSourceFactory)

        source = it.b(mediaItem)
        // Replayed after source is assigned, so each queued lambda reaches the delegate instead of
        // being queued again.
        pendingActions.forEach { action -> action() }
        pendingActions.clear()
        source!!.c(caller, mediaTransferListener)
      }
    }

    private fun createFactoryByPeeking(bytesRead: Int, dataSource: HttpDataSource): r_2 {
      try {
        // Try to determine the content type by peeking the stream
        // and looking for the playlist's signature
        val bytePeekSize = bytesRead.coerceAtMost(256)
        val videoData = ByteArray(bytePeekSize)
        dataSource.a(videoData, 0, bytePeekSize)

        // Signature checks are ASCII and case-insensitive, so the platform default charset is
        // enough for them.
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
            n_2.b_2(httpDataSourceFactory)
          }
        }
      }
      catch (e: Exception) {
        APLogger.error("AutoStreamFactory", "Error while peeking the stream, falling back to ProgressiveMediaSource", e)
        return n_2.b_2(httpDataSourceFactory)
      }
    }

    override fun f(caller: i_2.b_2) {
      source?.f(caller)
    }

    override fun q(caller: i_2.b_2) {
      source?.q(caller)
    }

    override fun e(eventListener: j_2) {
      runOrQueue { source?.e(eventListener) }
    }

    override fun a(caller: i_2.b_2) {
      runOrQueue { source?.a(caller) }
    }

    override fun r(id: i_2.a_2, allocator: n6.b_2, startPositionUs: Long): com.google.android.exoplayer2.source.h_2 {
      // Requires c to have run first; otherwise this throws.
      return source!!.r(id, allocator, startPositionUs)
    }

    override fun o(mediaPeriod: com.google.android.exoplayer2.source.h_2) {
      source!!.o(mediaPeriod)
    }
  }
}
