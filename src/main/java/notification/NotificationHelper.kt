/*
 * Builds Android notifications from a PushMessage: a standard one with an optional remote icon and
 * big picture, one built on custom RemoteViews layouts named by string, and a group summary.
 * Images are fetched synchronously through Glide. The first two builders therefore block the
 * calling thread until each download finishes or fails, and a failed fetch leaves that image out.
 * Each of these two builders first points the tap action at the app's launch intent, then replaces
 * it with an ACTION_VIEW intent when the message carries a URL. Sound keys are mapped to URIs
 * separately, by resolveSoundUri and getRawResourceUri.
 */
package notification

import android.app.Notification
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews

import com.calletro.app.CustomApplication
import com.calletro.util.APLogger
import com.calletro.util.OSUtil
import com.calletro.util.StringUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions

import java.text.SimpleDateFormat

import compat.NotificationSupport

import push.PushMessage

class NotificationHelper {

    companion object {

        /**
         * Class name, used as the log tag when an image fetch fails.
         */
        @JvmField
        val TAG = NotificationHelper::class.java.canonicalName

        /**
         * Return the URI of the sound to play when receiving a message
         * from the push notification service,
         * or null if no sound should be played.
         *
         * If no sound is specified, the system default is used.
         */
        @JvmStatic
        fun getSoundUri(soundKey: String?, context: Context): Uri? {
            return resolveSoundUri(soundKey, context)
        }

        /**
         * Loads iconUrl as the large icon when it is non-empty. When imageUrl is set, it also
         * loads a downsampled copy that replaces the large icon and fills a big-picture style.
         * DEFAULT_ALL is applied together with an explicit sound URI taken from the message.
         */
        fun buildNotification(context: Context, pushMessage: PushMessage, iconResourceId: Int): Notification {
            val title = pushMessage.title
            val description = pushMessage.description
            val soundUri = pushMessage.soundUri
            val imageUrl = pushMessage.iconUrl
            var image: Bitmap? = null
            val hasImage = !imageUrl.isEmpty()
            if (hasImage) {
                image = fetchBitmap(context, imageUrl)
            }

            // Fetched separately from the icon. A null imageUrl and a failed download both leave
            // ivImage null, so no picture style is applied.
            var ivImage = pushMessage.imageUrl?.let {
                fetchDownsampledBitmap(context, pushMessage.imageUrl.toString())
            }

            val notificationBuilder = NotificationSupport.NotificationBuilder(context, pushMessage.channelId)
            notificationBuilder
                    .setSmallIcon(iconResourceId)
                    .setLargeIcon(image)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(soundUri)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setContentIntent(createLaunchIntent(context))

            // Overrides the large icon set above, so a message with both URLs shows the picture as
            // its icon.
            if (ivImage != null) {
                notificationBuilder.setLargeIcon(ivImage)
                notificationBuilder.setStyle(NotificationSupport.PictureStyle(notificationBuilder).bigPicture(ivImage))
            }

            // Replaces the launch intent set above, so tapping opens the URL in whatever activity
            // handles ACTION_VIEW for it.
            if (!TextUtils.isEmpty(pushMessage.url)) {
                val resultIntent = Intent(Intent.ACTION_VIEW, Uri.parse(pushMessage.url))
                val resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0)
                notificationBuilder.setContentIntent(resultPendingIntent)
            }

            return notificationBuilder.build()
        }


        /**
         * Builds a notification whose collapsed and expanded views come from two layouts resolved
         * by name at runtime, both showing the same title, description, icon and time. Only
         * vibration and lights come from the defaults, so the sound is whatever soundUri holds.
         */
        fun createCustomViewNotification(
                context: Context, pushMessage: PushMessage,
                iconResourceId: Int, largeIconResourceId: Int, groupId: String? = null,
                notificationCustomLayout: String,
                notificationCustomBigLayout: String): Notification {

            val title = pushMessage.title
            val description = pushMessage.description
            val soundUri = pushMessage.soundUri
            val channelId = pushMessage.channelId
            val contentView = createRemoteViews(context, title, description, largeIconResourceId, notificationCustomLayout)
            val bigContentView = createRemoteViews(context, title, description, largeIconResourceId, notificationCustomBigLayout)

            val notificationBuilder = NotificationSupport.NotificationBuilder(context, channelId).setSmallIcon(iconResourceId)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIconResourceId))
                    .setAutoCancel(true)
                    .setContent(contentView)
                    .setOnlyAlertOnce(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
                    .setSound(soundUri)
                    .setContentIntent(createLaunchIntent(context))

            // Grouping is optional. The same id passed to buildGroupedNotification produces the
            // summary that heads this group.
            if (groupId != null) {
                notificationBuilder.setGroup(groupId)
            }

            // Expanded custom views need API 16. On older releases only the collapsed view is
            // used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notificationBuilder.setCustomBigContentView(bigContentView)
            }

            // The accent colour is applied only on API 21 and up, read from a color resource
            // looked up by name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val notificationIconColor = context.resources.getColor(OSUtil.getColorResourceIdentifier("notification_icon_background"))
                notificationBuilder.setColor(notificationIconColor)
            }

            // Downloads imageUrl on its own and shows the result in both views.
            setNotificationImage(pushMessage, context, contentView, bigContentView)

            if (!TextUtils.isEmpty(pushMessage.url)) {
                val resultIntent = Intent(Intent.ACTION_VIEW, Uri.parse(pushMessage.url))
                val resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0)
                notificationBuilder.setContentIntent(resultPendingIntent)
            }

            return notificationBuilder.build()
        }

        /**
         * Creates only the group summary: a small icon, the group id and the summary flag, with no
         * title, text or tap action of its own.
         */
        fun buildGroupedNotification(context: Context,
                                     pushMessage: PushMessage, iconResourceId: Int, notificationGroupId: String): Notification {
            val channelId = pushMessage.channelId
            val groupNotification = NotificationSupport.NotificationBuilder(context, channelId)
            groupNotification
                    .setSmallIcon(iconResourceId)
                    .setGroup(notificationGroupId)
                    .setGroupSummary(true)

            return groupNotification.build()
        }

        /**
         * Blocks on Glide's future until the full-size bitmap is decoded. Any exception, such as a
         * bad URL or an interruption, is logged and turned into null.
         */
        fun fetchBitmap(context: Context, imageUrl: String): Bitmap? {
            try {
                return Glide.with(context.applicationContext)
                        .asBitmap()
                        .load(imageUrl)
                        .submit()
                        .get()
            } catch (e: Exception) {
                APLogger.error(TAG, "Failed to fetch image $imageUrl", e)
                return null
            }

        }

        /**
         * Works like fetchBitmap but bounds the result to 1024 pixels per side. It only
         * downsamples and never upscales.
         */
        fun fetchDownsampledBitmap(context: Context, imageUrl: String): Bitmap? {
            try {
                return Glide.with(context.applicationContext)
                        .asBitmap()
                        .load(imageUrl)
                        .apply((RequestOptions().override(1024)).downsample(DownsampleStrategy.AT_MOST))
                        .submit()
                        .get()
            } catch (e: Exception) {
                APLogger.error(TAG, "Failed to fetch image $imageUrl", e)
                return null
            }

        }

        /**
         * Each call targets the app's launcher activity with request code 0, so calls return the
         * same PendingIntent and FLAG_UPDATE_CURRENT refreshes it. NEW_TASK with CLEAR_TASK
         * restarts the app's task when the notification is tapped.
         */
        fun createLaunchIntent(context: Context): PendingIntent {
            val launchIntent = context.packageManager
                    .getLaunchIntentForPackage(context.packageName)

            // getLaunchIntentForPackage returns null when the package has no launcher activity, so
            // the flags are set only when an intent exists.
            launchIntent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        /**
         * The layout and all view ids are looked up by name through OSUtil. The layouts must
         * define custom_notification_app_icon, custom_notification_description and
         * custom_notification_time, plus custom_notification_title and custom_notification_image
         * where those are used.
         */
        fun createRemoteViews(context: Context, title: String?,
                              description: String, iconResourceId: Int, layoutName: String): RemoteViews {

            val remoteViews = RemoteViews(OSUtil.getPackageName(), OSUtil.getLayoutResourceIdentifier(layoutName))
            remoteViews.setImageViewResource(OSUtil.getResourceId("custom_notification_app_icon"), iconResourceId)

            // The title view is made visible and filled only for a non-empty title. Otherwise it
            // keeps the visibility set in the layout.
            if (!TextUtils.isEmpty(title)) {
                val resId = OSUtil.getResourceId("custom_notification_title")
                remoteViews.setViewVisibility(resId, View.VISIBLE)
                remoteViews.setTextViewText(resId, title)
            }

            remoteViews.setTextViewText(OSUtil.getResourceId("custom_notification_description"), description)
            // Shows the time the view is built, as 24-hour HH:mm in the app's locale. For example,
            // 2:05 pm gives 14:05.
            val currentTime = SimpleDateFormat("HH:mm", CustomApplication.getApplicationLocale())
                    .format(System.currentTimeMillis())
            remoteViews.setTextViewText(OSUtil.getResourceId("custom_notification_time"), currentTime)

            return remoteViews
        }

        /**
         * Return the sound URI for the given key: empty or "system_default" gives the system default,
         * "silent" gives null, anything else names a raw resource (system default if it is not found).
         */
        fun resolveSoundUri(soundKey: String?, context: Context): Uri? {
            // Examples: null, empty or SYSTEM_DEFAULT give DEFAULT_NOTIFICATION_URI. Silent gives
            // null. chime gives the raw resource named chime if it exists, and the default
            // otherwise.
            return if (StringUtil.isEmpty(soundKey) || "system_default".equals(soundKey,
                            ignoreCase = true)) {
                Settings.System.DEFAULT_NOTIFICATION_URI
            } else if ("silent".equals(soundKey, ignoreCase = true)) {
                null
            } else {
                getRawResourceUri(soundKey!!, context) ?: Settings.System.DEFAULT_NOTIFICATION_URI
            }
        }

        /**
         * Returns null for an empty name, or when no raw resource of that name exists, since
         * getIdentifier reports a miss as 0.
         */
        fun getRawResourceUri(resourceName: String, context: Context): Uri? {
            if (StringUtil.isEmpty(resourceName)) {
                return null
            }

            val resources = context.resources
            val resourceId = resources.getIdentifier(resourceName, "raw", context.packageName)
            return if (resourceId != 0)
                // Builds an android.resource URI from the package name and the numeric resource
                // id, not the resource name.
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.packageName + "/" + resourceId)
            else
                null
        }

        /**
         * Fills the image view, which has the same id in both layouts. When no image is fetched,
         * both views keep the visibility set in their layouts.
         */
        fun setNotificationImage(pushMessage: PushMessage, context: Context,
                                 contentView: RemoteViews, bigContentView: RemoteViews) {
            var ivImage = pushMessage.imageUrl?.let {
                fetchDownsampledBitmap(context, pushMessage.imageUrl.toString())
            }
            if (ivImage != null) {
                val resourceId = OSUtil.getResourceId("custom_notification_image")
                contentView.setViewVisibility(resourceId, View.VISIBLE)
                bigContentView.setViewVisibility(resourceId, View.VISIBLE)
                contentView.setImageViewBitmap(resourceId, ivImage)
                bigContentView.setImageViewBitmap(resourceId, ivImage)
            }
        }
    }

}
