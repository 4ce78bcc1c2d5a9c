/*
 * Reads loosely typed media entry maps and turns them into player inputs: MediaMetadataCompat for
 * a media session, VMAP ad-break XML, and lookups for cookies, DRM, video ads and text tracks.
 * toMediaMetadata takes its icon from extractCoverImage. createAdBreak formats its offset through
 * toTimeOffset and formatTime. The DRM, ads and text-track getters all read through getExtensions.
 */
package com.calletro.quickbrickplayerplugin.helper

import android.support.v4.media.MediaMetadataCompat
import com.calletro.util.APLogger
import java.util.Locale

object EntryHelpers {
  @JvmStatic
  fun extractCoverImage(entry: Map<String, Any>): String? {
    val mediaGroup = entry["media_group"] as? List<*>
    // A missing, non-list or empty media_group yields null before any parsing.
    if (mediaGroup.isNullOrEmpty()) return null
    // Image items become a key-to-src map in which a repeated key keeps its last src. "image_base"
    // wins, or else the last value in insertion order. An image group with no items makes last()
    // throw, and the catch below turns that into null.
    try {
      return mediaGroup.asSequence()
        .mapNotNull { it as? HashMap<*, *> }
        .filter { it["type"] == "image" }
        .mapNotNull { it["media_item"] as? List<HashMap<String, Any>> }
        .flatten()
        .map { it["key"] to it["src"] as? String }
        .toMap()
        .let { it["image_base"] ?: it.values.last() }
    } catch (e: Exception) {
      APLogger.error("MediaInfoExtract", "Failed to extract media image from provided entry", e)
    }
    return null
  }

  /**
   * A null item gives empty metadata. A missing title or summary becomes an empty string, and the
   * icon is set only when an image is found.
   */
  fun toMediaMetadata(item: Map<String, Any>?): MediaMetadataCompat {
    return MediaMetadataCompat.Builder().apply {
      if (item != null) {
        val displayTitle = item["title"] as String?
        putString(MediaMetadataCompat.METADATA_KEY_TITLE, displayTitle ?: "")
        val displayDescription = item["summary"] as String?
        putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, displayDescription ?: "")
        val iconUrl = extractCoverImage(item)
        if (iconUrl != null)
          putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, iconUrl)
      }
    }.build()
  }

  // Converts an ad offset in seconds into a VMAP time offset (HH:mm:ss.000)
  fun toTimeOffset(offset: Any?) = when (offset) {
    is Number -> offset.toInt().formatTime()
    is String -> when (offset) {
      "preroll" -> "start"
      "postroll" -> "end"
      else -> offset.toFloatOrNull()?.toInt()?.formatTime() ?: offset
    }
    else -> 0.formatTime()
  }

  /**
   * The raw offset also builds breakId and the source id, so offset 30 gives timeOffset
   * "00:00:30.000" and breakId "break-30".
   */
  fun createAdBreak(ad: Map<String, Any>) = ad["offset"].let { offset ->
    """
               <vmap:AdBreak timeOffset="${toTimeOffset(offset)}" breakType="linear" breakId="break-$offset">
                   <vmap:AdSource id="ad-$offset-ad-1" allowMultipleAds="true" followRedirects="true">
                       <vmap:AdTagURI templateType="vast3">
                           <![CDATA[ ${ad["ad_url"].toString().trim()} ]]>
                       </vmap:AdTagURI>
                   </vmap:AdSource>
               </vmap:AdBreak>
               """.trimIndent()
  }

  /**
   * Null when cookies are absent or not a map. Map entries are not type-checked.
   */
  fun getCookies(entry: Map<String, Any>): Map<String, String>? = entry["cookies"]?.let {
    when (it) {
      is Map<*, *> -> it as? Map<String, String>
      else -> {
        APLogger.error("ExoPlayer", "cookies are present in media entry, but have type ${it.javaClass.canonicalName}, expected: Map")
        null
      }
    }
  }

  fun getDrmConfig(source: Map<String, Any>) = getExtensions(source)?.get("drm") as? HashMap<String, Any>

  fun getExtensions(source: Map<String, Any>) = source["extensions"] as? HashMap<String, Any>

  fun getVideoAds(source: Map<String, Any>) = getExtensions(source)?.get("video_ads")?.toString()

  /**
   * True only when content.type starts with "audio". A missing content or type gives false.
   */
  fun isAudioContent(item: Map<String,Any>):Boolean =
      (item["content"] as? HashMap<String,Any>)?.let {
        it["type"] as String?
      }?.startsWith("audio") == true

  fun getTextTracks(source: Map<String, Any>) =
    (getExtensions(source)?.get("text_tracks") as? Map<String, Any>)?.get("tracks") as? List<Map<String, String>>

  /**
   * For example, 3725 gives 1 hour, 125 / 60 = 2 minutes and 5 seconds, so "01:02:05.000".
   * Locale.ENGLISH keeps the digits ASCII.
   */
  private fun Int.formatTime(): String {
    val hours = String.format(Locale.ENGLISH, "%02d", this / 3600)
    val minutes = String.format(Locale.ENGLISH, "%02d", this % 3600 / 60)
    val seconds = String.format(Locale.ENGLISH, "%02d", this % 60)
    return "$hours:$minutes:$seconds.000"
  }
}
