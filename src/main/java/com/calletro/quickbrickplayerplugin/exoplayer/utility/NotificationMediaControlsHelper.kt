/*
 * Builds and removes the media-control notification for a player session using ExoPlayer's
 * PlayerNotificationManager. createNotification plugs in a description adapter that reads the
 * title, summary and cover image from whatever map the IEntryProvider exposes at each refresh, so
 * the notification follows the current entry. Tapping the notification reopens the app's launch
 * activity through createLaunchPendingIntent. The notification id is shared by the manager built
 * here and cancelNotification, so cancelling removes the notification that manager posted.
 */
package com.calletro.quickbrickplayerplugin.exoplayer.utility

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationManagerCompat
import com.calletro.quickbrickplayerplugin.helper.EntryHelpers
import com.calletro.util.AppContext
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import resources.R

internal object NotificationMediaControlsHelper {

    /**
     * Derived from the object's simple class name, so every call within a process gets the same
     * id.
     */
    private val notificationId = NotificationMediaControlsHelper::class.java.simpleName.hashCode()

    interface IEntryProvider {
        // Read on every notification refresh; a null entry gives an empty title and leaves the
        // text and icon unset.
        val entry: Map<String, Any>?
    }

    fun getNotificationId(): Int {
        return notificationId
    }

    const val notificationChannel = "default_player"

    fun createNotification(
        entryProvider: IEntryProvider,
        context: Context,
        mediaSession: MediaSessionCompat,
        notificationListener: PlayerNotificationManager.NotificationListener
    ): PlayerNotificationManager {

        // The channel name and description come from string resources, and the session token lets
        // the notification's controls act on the given media session.
        val notificationManager = PlayerNotificationManager
            .Builder(context, notificationId, notificationChannel)
            .setNotificationListener(notificationListener)
            .setChannelNameResourceId(R.string.notifications_control_channel_title)
            .setChannelDescriptionResourceId(R.string.notifications_control_channel_description)
            .setMediaDescriptionAdapter(DescriptionAdapter(context, entryProvider))
            .build()
            .apply {
                setMediaSessionToken(mediaSession.sessionToken)
            }

        return notificationManager
    }

    fun cancelNotification() {
        val notificationManager = NotificationManagerCompat.from(AppContext.get())
        notificationManager.cancel(notificationId)
    }

    fun createLaunchPendingIntent(context: Context): PendingIntent {
        val packageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)
        // Reorder-to-front brings an existing activity forward instead of starting a fresh one.
        intent?.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        // Request code 1 with FLAG_UPDATE_CURRENT reuses a single PendingIntent slot and replaces
        // its contents on each call.
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private class DescriptionAdapter(
        private val context: Context,
        val provider: IEntryProvider
    ) : PlayerNotificationManager.MediaDescriptionAdapter {


        override fun getCurrentContentTitle(player: Player): String {
            return provider.entry?.get("title") as? String ?: ""
        }

        override fun createCurrentContentIntent(player: Player): PendingIntent? {
            return createLaunchPendingIntent(context)
        }

        // Falls back to the title only when the entry has no summary at all
        override fun getCurrentContentText(player: Player): String? =
            (provider.entry?.get("summary") ?: provider.entry
                ?.get("title")) as? String

        override fun getCurrentLargeIcon(
            player: Player,
            callback: PlayerNotificationManager.BitmapCallback
        ): Bitmap? {
            // A missing entry or cover URL means no image load is started.
            val imageUrl = provider.entry?.let { EntryHelpers.extractCoverImage(it) }

            imageUrl?.let { url ->
                Glide.with(context).asBitmap().load(url).into(CoverBitmapTarget(callback))
            }

            // Null means no icon for now; the bitmap reaches the notification later through the
            // callback once Glide finishes loading.
            return null
        }

        private class CoverBitmapTarget(val callback: PlayerNotificationManager.BitmapCallback) :
            CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            /**
             * Hands the loaded bitmap to the notification manager, which redraws the notification
             * with it.
             */
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback.onBitmap(resource)
            }
        }
    }
}
