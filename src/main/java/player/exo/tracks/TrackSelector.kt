/*
 * Keeps ExoPlayer track selection in line with the app's preferred locale and exposes the audio
 * and text tracks as flat, index-addressable lists. The constructor builds a DefaultTrackSelector
 * whose preferred audio and text language is the app locale. attach must run before any track
 * change, because onTracksChanged reads the player through a non-null assertion. Each non-ad track
 * change records the active renderer indices and languages, rebuilds audioTracks and textTracks
 * through updateTrackInfo, and applies the preferred tracks once per initialSelection period. The
 * select methods take positions in those lists and turn them into selection overrides on the
 * renderer found last.
 */
package player.exo.tracks

import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.util.Pair
import com.calletro.util.APLogger
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.ParametersBuilder
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.util.MimeTypes
import exoplayer.ExoPlayerWrapper

/**
 * player receives the active audio and text languages and reports whether an ad is playing;
 * bandwidthMeter is handed to the selector's init call.
 */
class TrackSelector(
    private val player: ExoPlayerWrapper,
    private val context: Context,
    private var bandwidthMeter: BandwidthMeter
) : Player.Listener {

    companion object {
        const val TAG = "ExoPlayer/TrackSelector"

        // Invalidation callbacks of the track selector are ignored
        @JvmStatic
        fun ignoreTrackChange() = Unit
    }

    /**
     * Compared with equals in onTracksChanged, so the support checks run only when the group array
     * differs in content from the last one seen.
     */
    private var lastTrackGroups: TrackGroupArray? = null
    /**
     * Assigned only in updateTrackInfo from a non-empty audio renderer; while null,
     * selectAudioTrack does nothing.
     */
    private var audioTrackGroups: TrackGroupArray? = null
    /**
     * Assigned only in updateTrackInfo from a non-empty text renderer; while null, selectTextTrack
     * does nothing.
     */
    private var textTrackGroups: TrackGroupArray? = null
    /**
     * Written both by onTracksChanged (position in the selection array) and by updateTrackInfo
     * (mapped renderer index); whichever ran last is used for overrides.
     */
    private var textRendererIndex: Int = 0
    private var audioRendererIndex: Int = 0
    private val trackSelector: DefaultTrackSelector
    /**
     * While true, the next updateTrackInfo applies the preferred audio and text tracks and then
     * clears the flag; onTracksChanged sets it again when the group count changes.
     */
    private var initialSelection = true
    /**
     * Replaced with a new list on each updateTrackInfo; a position here is what selectAudioTrack
     * and the name or id lookups use.
     */
    private var audioTracks: MutableList<TrackOption> = mutableListOf()
    private var textTracks: MutableList<TrackOption> = mutableListOf()
    /**
     * -1 means no event seen yet, so the first event never counts as a change in group count.
     */
    private var lastGroupCount = -1
    /**
     * -1 means no text track is known to be selected; setTextDisabled(false) then falls back to
     * selectPreferredTextTrack.
     */
    private var selectedTextIndex: Int = -1
    private var selectedAudioIndex: Int = -1
    /**
     * Null until attach; onTracksChanged throws if it runs before attach.
     */
    private var exoPlayer: ExoPlayer? = null

    init {
        trackSelector = DefaultTrackSelector(context).apply {
            // Registers a no-op invalidation listener together with the bandwidth meter.
            init(
                { ignoreTrackChange() },
                bandwidthMeter
            )

            val preferredLocale = TrackHelpers.getPreferredLocale()
            // The qualifier refers to this class's constructor context from inside the apply
            // block. A fresh builder replaces all parameters, so only the two language preferences
            // differ from defaults.
            parameters = ParametersBuilder(this@TrackSelector.context)
                .setPreferredTextLanguage(preferredLocale)
                .setPreferredAudioLanguage(preferredLocale)
                .build()

        }
    }

    /**
     * Registers this object as a listener, so track changes reach onTracksChanged from then on.
     */
    fun attach(exoPlayer: ExoPlayer) {
        this.exoPlayer = exoPlayer
        exoPlayer.addListener(this)
    }

    /**
     * Sets the disabled flag on every text renderer in the current mapping. With no mapping yet,
     * no renderer flag changes, but the unchanged parameters are still set.
     */
    fun setTextDisabled(disabled: Boolean) {
        val parametersBuilder = trackSelector.buildUponParameters()
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        mappedTrackInfo?.apply {
            TrackHelpers.getTrackIndicesOfType(this, C.TRACK_TYPE_TEXT)
                .forEach {
                    parametersBuilder.setRendererDisabled(it, disabled)
                }
        }
        trackSelector.setParameters(parametersBuilder.build())
        // Re-enabling with no recorded text selection lets the language preference pick a track.
        if (!disabled && -1 == selectedTextIndex) {
            selectPreferredTextTrack()
        }
    }

    fun getContext(): Context {
        return context
    }

    /**
     * First entry of the preference list, or null when the list is empty.
     */
    fun getPreferredAudioLanguage(): String? {
        return trackSelector.parameters.preferredAudioLanguages.firstOrNull()
    }

    fun getPreferredTextLanguage(): String? {
        return trackSelector.parameters.preferredTextLanguages.firstOrNull()
    }

    fun getTrackSelector(): DefaultTrackSelector {
        return trackSelector
    }

    /**
     * index is a position in audioTracks; values at or above its size are ignored.
     */
    fun selectAudioTrack(index: Int) {
        audioTrackGroups?.also { trackGroupArray ->
            if (index < audioTracks.size) {
                val track = audioTracks[index]
                applySelectionOverride(audioRendererIndex, track.trackIndex, trackGroupArray)
                selectedAudioIndex = index
            }
        }
    }

    fun selectAudioTrackByName(trackName: String) {
        APLogger.info(TAG, "Selecting audio track '$trackName'")

        // With duplicate names, the first match wins.
        val index = audioTracks.indexOfFirst { audioTrack -> audioTrack.name == trackName }
        if (index >= 0) {
            selectAudioTrack(index)
        } else {
            APLogger.error(TAG, "Could not find audio track '$trackName'")
        }
    }

    fun selectAudioTrackById(trackId: String) {
        APLogger.info(TAG, "Selecting audio track with id '$trackId'")
        // Ids can repeat across groups (see the fallback id in updateTrackInfo); the first match
        // wins.
        val index = audioTracks.indexOfFirst { audioTrack -> audioTrack.id == trackId }
        if (index >= 0) {
            selectAudioTrack(index)
        } else {
            APLogger.error(TAG, "Could not find audio track with id '$trackId'")
        }
    }

    /**
     * Scans every format of every text renderer. Unflagged formats contribute their non-empty
     * language codes, in track order.
     */
    fun selectPreferredTextTrack() {
        val languages = mutableListOf<String>()

        getTrackSelector().currentMappedTrackInfo?.apply {

            TrackHelpers.getTrackIndicesOfType(this, C.TRACK_TYPE_TEXT)
                .map { getTrackGroups(it) }
                .forEach {
                    (0 until it.length).map(it::get).forEach { trackGroup ->
                        (0 until trackGroup.length).map(trackGroup::getFormat).forEach { format ->
                            if ((format.selectionFlags and C.SELECTION_FLAG_DEFAULT) != 0 ||
                                (format.selectionFlags and C.SELECTION_FLAG_FORCED) != 0
                            ) {
                                // Returning here leaves the selection to the player whenever any
                                // text format is flagged default or forced, so no text language
                                // is set in that case.
                                return
                            } else {
                                format.language?.also {
                                    if (it.isNotEmpty()) {
                                        languages.add(it)
                                    }
                                }
                            }
                        }
                    }
                }
        }

        // No language codes at all: allow tracks of undetermined language to be picked.
        if (languages.isEmpty()) {
            trackSelector.setParameters(
                trackSelector.buildUponParameters()
                    .setSelectUndeterminedTextLanguage(true)
                    .build()
            )
        } else {
            val deviceLocale = TrackHelpers.getPreferredLocale()
            // Matches exactly or on the first two characters, ignoring case. Example: locale
            // "en_US" with languages ["fr", "en"]: "fr" fails both tests and "en" matches the
            // first two characters, so "en" is chosen. A language shorter than two characters
            // never passes the prefix test.
            var preferredLocale =
                if (deviceLocale.length > 1) {
                    languages.find {
                        it == deviceLocale ||
                                deviceLocale.regionMatches(0, it, 0, 2, ignoreCase = true)
                    }
                } else {
                    null
                }

            // No match, or a locale of one character or less: fall back to the first collected
            // language.
            if (preferredLocale.isNullOrEmpty()) {
                preferredLocale = languages.first()
            }
            setPreferredTextLanguage(preferredLocale)
        }

    }

    /**
     * index is a position in textTracks; values at or above its size are ignored.
     */
    fun selectTextTrack(index: Int) {
        textTrackGroups?.also { trackGroupArray ->
            if (index < textTracks.size) {
                val track = textTracks[index]
                applySelectionOverride(textRendererIndex, track.trackIndex, trackGroupArray)
                selectedTextIndex = index
            }
        }
    }

    fun selectTextTrackByName(trackName: String) {
        APLogger.info(TAG, "Selecting text track with '$trackName'")
        val index = textTracks.indexOfFirst { textTrack -> textTrack.name == trackName }
        if (index >= 0) {
            selectTextTrack(index)
        } else {
            APLogger.error(TAG, "Could not find text track '$trackName'")
        }
    }

    fun selectTextTrackById(trackId: String) {
        APLogger.info(TAG, "Selecting text track with id '$trackId'")
        val index = textTracks.indexOfFirst { textTrack -> textTrack.id == trackId }
        if (index >= 0) {
            selectTextTrack(index)
        } else {
            APLogger.error(TAG, "Could not find text track with id '$trackId'")
        }
    }

    /**
     * trackIndex holds (group index, format index) within array; array should be the renderer's
     * own groups so the override matches them. Earlier overrides for that renderer are cleared
     * first, so only one stays in force.
     */
    fun applySelectionOverride(rendererIndex: Int, trackIndex: Pair<Int, Int>, array: TrackGroupArray) {
        val override = SelectionOverride(trackIndex.first, trackIndex.second)
        trackSelector.apply {
            setParameters(
                parameters
                    .buildUpon()
                    .clearSelectionOverrides(rendererIndex)
                    .setSelectionOverride(rendererIndex, array, override)
                    .build()
            )
        }
    }

    /**
     * The tracks argument is not used; groups and selections are read from the attached player.
     * During ads nothing is updated, including the lists and the stored indices.
     */
    override fun onTracksChanged(tracks: Tracks) {
        val trackGroups = exoPlayer!!.currentTrackGroups
        val trackSelections = exoPlayer!!.currentTrackSelections
        APLogger.debug(TAG, "onTracksChanged")

        if (player.isPlayingAd) {
            APLogger.debug(TAG, "Player is playing Ad, ignoring onTracksChanged event")
        } else {
            var subtitlesLanguage: String? = null
            var audioLanguage: String? = null

            if (trackSelections.length > 0) {
                for (i in 0 until trackSelections.length) {
                    val trackSelection = trackSelections.get(i)
                    if (trackSelection != null) {
                        // The first format of a selection stands for its language and MIME type.
                        val format = trackSelection.getFormat(0)
                        // A missing MIME type becomes "", which contains neither "audio" nor
                        // "text".
                        val mimeType = format.sampleMimeType ?: ""

                        // Audio is tested first. Text also matches on track type, which covers
                        // subtitle MIME types under application/ such as TTML or SubRip.
                        if (mimeType.contains("audio", ignoreCase = true)) {
                            audioRendererIndex = i
                            audioLanguage = format.language
                            player.setAudioLanguage(audioLanguage)

                            Log.d(
                                TAG,
                                "onTracksChanged audio index: $audioRendererIndex Lang: ${audioLanguage}"
                            )
                        } else if (
                            mimeType.contains("text", ignoreCase = true) ||
                            MimeTypes.getTrackType(mimeType) == C.TRACK_TYPE_TEXT
                        ) {
                            textRendererIndex = i
                            subtitlesLanguage = format.language
                            player.setTextLanguage(subtitlesLanguage)

                            Log.d(
                                TAG,
                                "onTracksChanged sub index: $textRendererIndex Lang: ${subtitlesLanguage}"
                            )
                        }
                    }
                }
            }

            // Example: 3 groups last time and 4 now, so the preferred tracks are applied again;
            // the first event (-1) never resets.
            if (lastGroupCount != -1 && lastGroupCount != trackGroups.length) {
                initialSelection = true
            }
            lastGroupCount = trackGroups.length
            val resources = context.getResources()
            // Runs on every non-ad event, so the lists always mirror the latest mapping.
            updateTrackInfo(audioLanguage, subtitlesLanguage, resources)

            if (trackGroups != lastTrackGroups) {
                trackSelector.currentMappedTrackInfo?.also {
                    if (it.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        APLogger.error(TAG, "Unsupported video track type")
                    }
                    if (it.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        APLogger.error(TAG, "Unsupported audio track type")
                    }
                }
                // Stored after the check so the same array is not checked again.
                lastTrackGroups = trackGroups
            }
        }
    }

    fun setPreferredAudioLanguage(language: String?) {
        // A null language leaves the parameters unchanged.
        language?.also { lang ->
            getTrackSelector().setParameters(
                getTrackSelector()
                    .buildUponParameters()
                    .setPreferredAudioLanguage(lang)
                    .build()
            )

        }
    }

    /**
     * Unlike the audio setter, a null language is passed on to the builder instead of being
     * skipped.
     */
    fun setPreferredTextLanguage(language: String?) {
        trackSelector.setParameters(
            trackSelector.buildUponParameters()
                .setPreferredTextLanguage(language)
                .build()
        )
    }

    fun updateTrackInfo(audioLanguage: String?, textLanguage: String?, resources: Resources) {
        // Without a mapping the previous lists and indices stay as they were.
        val mappedTrackInfo: MappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return

        textTracks = mutableListOf()
        audioTracks = mutableListOf()

        // When several non-empty renderers share a type, the one with the highest index wins.
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)

            when {
                (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT &&
                        !trackGroups.isEmpty) -> {
                    textRendererIndex = rendererIndex
                    textTrackGroups = trackGroups
                    Log.d(
                        TAG,
                        "updateTrackingInfo parse render sub index: $rendererIndex"
                    )
                }
                (mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO &&
                        !trackGroups.isEmpty) -> {
                    audioRendererIndex = rendererIndex
                    audioTrackGroups = trackGroups
                }
            }
        }

        // Produces the display names stored in each TrackOption.
        val trackNameProvider = DefaultTrackNameProvider(resources)

        val preferredTextLanguage: String? = getPreferredTextLanguage()
        val preferredAudioLanguage: String? = getPreferredAudioLanguage()
        val audioTrackGroup = audioTrackGroups
        val audioGroupCount = audioTrackGroup?.length ?: 0
        var preferredAudioTrackIndex: Int = -1
        APLogger.debug(TAG, "Subtitles preferred language: $preferredTextLanguage")
        APLogger.debug(TAG, "Audio preferred language: $preferredAudioLanguage")
        // Flattens groups in order. Example: group 0 holds "en" and group 1 holds "de", "en";
        // positions are 0, 1, 2, and with "en" preferred, preferredAudioTrackIndex ends at 2 with
        // pair (1, 1).
        for (i in 0 until audioGroupCount) {

            val group: TrackGroup? = audioTrackGroup?.get(i)
            if (group != null) {
                for (k in 0 until group.length) {
                    if (audioLanguage != null &&
                            audioLanguage.isNotEmpty() &&
                            audioLanguage.equals(group.getFormat(k).language, ignoreCase = true)) {
                        // A position in audioTracks, as selectAudioTrack takes it: this format is
                        // added there below.
                        selectedAudioIndex = audioTracks.size
                    }
                    if (preferredAudioLanguage != null && preferredAudioLanguage.equals(group.getFormat(k).language, ignoreCase = true)) {
                        preferredAudioTrackIndex = audioTracks.size
                    }
                    // The fallback id uses only the format's index within its group, so different
                    // groups can yield the same id.
                    val trackId = group.getFormat(k).id ?: ("audio:" + k)
                    // (group, format) pair that applySelectionOverride turns into a
                    // SelectionOverride.
                    val trackIndex = Pair.create(i, k)
                    val trackName = trackNameProvider.getTrackName(group.getFormat(k))
                    audioTracks.add(TrackOption(trackId, trackName, trackIndex))
                }
            }
        }
        val subsTrackGroup = textTrackGroups
        val subsGroupCount = subsTrackGroup?.length ?: 0
        var preferredSubtitleTrackIndex = -1
        for (i in 0 until subsGroupCount) {
            val group: TrackGroup? = subsTrackGroup?.get(i)
            if (group != null) {
                for (k in 0 until group.length) {
                    val exoLang = group.getFormat(k).language
                    if (textLanguage != null &&
                            textLanguage.isNotEmpty() &&
                            textLanguage.equals(exoLang, ignoreCase = true)) {
                        // Position in textTracks, in the same form that selectTextTrack takes.
                        selectedTextIndex = textTracks.size
                    }
                    if (preferredTextLanguage != null && preferredTextLanguage.equals(exoLang, ignoreCase = true)) {
                        preferredSubtitleTrackIndex = textTracks.size
                    }

                    val trackId = group.getFormat(k).id ?: ("subs:" + k)
                    val trackIndex = Pair.create(i, k)

                    var trackName = trackNameProvider.getTrackName(group.getFormat(k))
                    // Any name containing "Unknown", in any case, is shown as "off".
                    if (trackName.contains("Unknown", ignoreCase = true)) {
                        trackName = "off"
                    }

                    textTracks.add(TrackOption(trackId, trackName, trackIndex))
                }
            }
        }
        // Runs once per initialSelection period. The select calls also overwrite the selected
        // indices found during the loops above.
        if (initialSelection) {
            initialSelection = false
            // The stored indices are the positions of the last matching formats in the lists.
            if (preferredAudioTrackIndex > -1) {
                selectAudioTrack(preferredAudioTrackIndex)
            }
            if (preferredSubtitleTrackIndex > -1) {
                selectTextTrack(preferredSubtitleTrackIndex)
            }
        }
    }
}
