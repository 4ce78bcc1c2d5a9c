package player.exo.tracks

import android.net.Uri
import com.calletro.util.APLogger
import com.calletro.util.AppData
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.MimeTypes

object TrackHelpers {
    /*
     *   Returns the app locale if it is one of the available localizations,
     *   otherwise the first available localization
     */
    @JvmStatic
    fun getPreferredLocale(): String {

        // An empty list of localizations leaves the app locale as the result.
        val localizations = AppData.getAvailableLocalizations()
        var localization = AppData.getLocale().toString()

        if (localizations.isNotEmpty() && !localizations.contains(localization)) {
            localization = localizations.first()
        }

        return localization
    }

    /**
     * Creates a list of indices of the renderers of the given type
     * @param trackInfo: the MappedTrackInfo used by the TrackSelector
     * @param trackType: a track type constant (C.TRACK_TYPE_*)
     * @return a list of indices of each renderer of the given type
     */
    fun getTrackIndicesOfType(trackInfo: MappedTrackInfo, trackType: Int): List<Int> {

        val trackIndices = mutableListOf<Int>()

        val rendersCount = trackInfo.rendererCount

        // A count of zero or less returns an empty list, so callers loop over nothing.
        if (rendersCount <= 0) {
            return emptyList()
        }

        for (index in 0 until rendersCount) {
            if (trackInfo.getRendererType(index) == trackType) {
                trackIndices.add(index)
            }
        }

        return trackIndices
    }


    fun createSubtitleSource(
        track: Map<String, String>,
        dataSourceFactory: HttpDataSource.Factory
    ): MediaSource? {

        val src = track["source"]
        if (src.isNullOrEmpty()) {
            APLogger.error("ExoPlayer", "Missing 'source' url in the subtitles track")
            return null
        }

        val mime = getMimeType(src)
        // A source with an extension not listed below gets no MediaSource, so the track is
        // dropped.
        if (mime == null) {
            return null
        }

        val subsUri = Uri.parse(src)
        // A track with no language is tagged "und", the undetermined language code.
        val lang: String = track["language"] ?: "und"
        val label = track["label"]
        val subtitle: MediaItem.Subtitle =
            MediaItem.Subtitle(subsUri, mime, lang, -1, C.ROLE_FLAG_SUBTITLE, label)

        val subsSource = SingleSampleMediaSource.Factory(dataSourceFactory)
            .createMediaSource(subtitle, C.TIME_UNSET)

        return subsSource
    }

    // Resolves the subtitle MIME type from the file extension
    private fun getMimeType(source: String): String? {
        var mime: String? = null

        when {
            // The match is case-sensitive and must be at the very end, so a URL with a query
            // string after the extension is not matched.
            source.endsWith(".vtt") -> {
                mime = MimeTypes.TEXT_VTT
            }
            source.endsWith(".ttml") -> {
                mime = MimeTypes.APPLICATION_TTML
            }
            source.endsWith(".srt") -> {
                mime = MimeTypes.APPLICATION_SUBRIP
            }
            source.endsWith(".ass") || source.endsWith(".ssa") -> {
                mime = MimeTypes.TEXT_SSA
            }
            else -> {
                APLogger.warn("TracksHelpers", "Failed to resolve MIME type for text stream $source")
            }
        }

        return mime
    }
}
