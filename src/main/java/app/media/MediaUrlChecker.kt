package app.media

import android.net.Uri

import java.io.File

import com.google.android.exoplayer2.util.MimeTypes

object MediaUrlChecker {

    @JvmField
    val dashMimeTypes = setOf("application/dash+xml")

    @JvmField
    val hlsMimeTypes = setOf(
        "video/hls",
        "video/x-mpegURL",
        "audio/x-mpegURL",
        "application/x-mpegURL"
    )

    @JvmField
    val progressiveMimeTypes = setOf(
        "video/mp4",
        "audio/mp4",
        "audio/ac4"
    )

    /**
     * True for a listed or Matroska mime type, and otherwise falls back to checking the file
     * on disk, so a null mime type can still qualify.
     */
    fun isProgressiveSource(source: Uri, mimeType: String?) =
        (mimeType != null && (mimeType in progressiveMimeTypes || MimeTypes.isMatroska(mimeType))) || hasNonEmptyLocalFile(source)

    fun isDashUri(uri: String, mimeType: String?): Boolean {
        // Substring match, case-insensitive, so ".mpd" anywhere in the string counts, including a
        // query string.
        return uri.contains(".mpd", ignoreCase = true) || mimeType in dashMimeTypes
    }

    fun isHlsUri(uri: String, mimeType: String?): Boolean {
        return uri.contains(".m3u8", ignoreCase = true) || mimeType in hlsMimeTypes
    }

    fun hasNonEmptyLocalFile(uri: Uri): Boolean {
        val path = uri.path ?: return false
        return File(path).let { it.isFile && it.readText().length > 0 }
    }
}
