/*
 * Converts ExoPlayer track data and player codes into values for the React Native side.
 * collectTracks walks every renderer, track group and format. It turns each text or audio format
 * into a map with createTrackMap, serializes that map to a JSON string and appends it to the
 * arrays the caller passes in, which it changes instead of returning new ones. getUserAgent reads
 * the plugin configuration, and reasonName maps play-when-ready change reasons to string values.
 * The object holds no state of its own.
 */
package app.playerbridge

import com.calletro.quickbrickplayerplugin.QuickBrickPlayerPlugin
import com.calletro.quickbrickplayerplugin.api.VideoPlayerEvent
import com.calletro.util.APLogger
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.trackselection.MappingTrackSelector

import org.json.JSONObject

object TrackInfoMapper {
    /**
     * Language and title are added only when present, and a missing id falls back to type and
     * index, as in "audio:2".
     */
    fun createTrackMap(format: Format, index: Int, fallbackType: String): WritableMap {
        val trackMap = Arguments.createMap()
        trackMap.putInt("index", index)
        format.language?.let { trackMap.putString("language", it) }
        format.label?.let { trackMap.putString("title", it) }
        trackMap.putString("id", format.id ?: "$fallbackType:$index")
        trackMap.putString("type", format.sampleMimeType)
        return trackMap
    }

    /**
     * The arrays are only appended to, so any entries already in them stay in front of the new
     * ones.
     */
    fun collectTracks(
        trackInfo: MappingTrackSelector.MappedTrackInfo,
        availableSubs: WritableArray,
        availableAudio: WritableArray
    ) {
        // A renderer count of zero or less returns at once and leaves both arrays untouched.
        val rendererCount = trackInfo.rendererCount
        if (rendererCount <= 0) return

        for (i in 0 until rendererCount) {
            val trackGroups = trackInfo.getTrackGroups(i)
            val groupCount = trackGroups.length
            if (groupCount <= 0) continue

            // j is the group index within this renderer, and createTrackMap records it, so all
            // formats of one group share the same index.
            for (j in 0 until groupCount) {
                val group = trackGroups.get(j)
                val formatCount = group.length
                if (formatCount <= 0) continue

                for (k in 0 until formatCount) {
                    val trackFormat = group.getFormat(k)
                    APLogger.verbose(
                        "QuickBrickDefaultPlayerView",
                        "Track format: $trackFormat"
                    )
                    // Text is tested first, so a format whose sampleMimeType contains both text and audio goes
                    // to subs; formats matching neither are dropped.
                    when {
                        trackFormat.sampleMimeType?.contains("text") == true -> {
                            availableSubs.pushString(
                                JSONObject(
                                    createTrackMap(trackFormat, j, "subs").toHashMap()
                                ).toString()
                            )
                        }
                        trackFormat.sampleMimeType?.contains("audio") == true -> {
                            availableAudio.pushString(
                                JSONObject(
                                    createTrackMap(trackFormat, j, "audio").toHashMap()
                                ).toString()
                            )
                        }
                    }
                }
            }
        }
    }

    fun getUserAgent(): String? {
        // Returns null when no plugin configuration is available.
        return QuickBrickPlayerPlugin.getConfiguration()?.get("user_agent")
    }

    fun reasonName(reason: Int): String {
        // Codes not listed here map to Unknown, and every branch returns the enum's value.
        return when (reason) {
            Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST -> VideoPlayerEvent.PlayWhenReadyChangeReason.UserRequest
            Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS -> VideoPlayerEvent.PlayWhenReadyChangeReason.AudioFocusLoss
            Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY -> VideoPlayerEvent.PlayWhenReadyChangeReason.AudioBecomingNoisy
            Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE -> VideoPlayerEvent.PlayWhenReadyChangeReason.Remote
            Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM -> VideoPlayerEvent.PlayWhenReadyChangeReason.EndOfMediaItem
            else -> VideoPlayerEvent.PlayWhenReadyChangeReason.Unknown
        }.value
    }
}
