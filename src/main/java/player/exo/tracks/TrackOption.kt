package player.exo.tracks

import android.util.Pair

/**
 * A selectable track: its id, display name and (group index, format index) in its renderer's groups.
 */
data class TrackOption(val id: String, val name: String, val trackIndex: Pair<Int, Int>)
