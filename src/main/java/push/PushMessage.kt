package push

import android.net.Uri

/**
 * One incoming push message as NotificationHelper shows it: texts, channel, images (an empty
 * iconUrl or a null imageUrl means none), the URL a tap opens, the sound and the raw payload.
 */
data class PushMessage(
        val title: String?,
        val description: String,
        val channelId: String,
        val iconUrl: String = "",
        val imageUrl: String? = null,
        val url: String? = null,
        val soundUri: Uri? = null,
        val payload: Map<String, String> = emptyMap())
