package sources

import android.net.Uri
import com.google.android.exoplayer2.source.MediaSource
import java.util.concurrent.ConcurrentHashMap

/**
 * Prebuilt media sources the player uses instead of building one, found by entry id or content URI.
 */
object MediaSourceRegistry {
    /**
     * Ids and URI strings share one key space. Registering an existing key replaces its source,
     * and the map takes calls from any thread.
     */
    private val sources = ConcurrentHashMap<String, MediaSource>()

    /** Registers a source under an entry id or a content URI string. */
    fun register(key: String, source: MediaSource) {
        sources[key] = source
    }

    fun findById(id: String): MediaSource? = sources[id]

    /**
     * Matches only the exact toString form under which the URI was registered.
     */
    fun findByUri(uri: Uri): MediaSource? = sources[uri.toString()]
}
