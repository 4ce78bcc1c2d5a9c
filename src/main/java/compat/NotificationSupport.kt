package compat

import android.content.Context
import androidx.core.app.NotificationCompat

/** Notification builder and big-picture style over AndroidX NotificationCompat. */
object NotificationSupport {
    /**
     * On Android 8 and later, channelId must name an existing channel for the notification to
     * show.
     */
    class NotificationBuilder(context: Context, channelId: String) : NotificationCompat.Builder(context, channelId)

    class PictureStyle(builder: NotificationCompat.Builder) : NotificationCompat.BigPictureStyle(builder)
}
