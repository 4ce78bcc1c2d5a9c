/*
 * Runs as a foreground service that holds a reference on the shared player for as long as it
 * lives. onCreate starts in the foreground with a placeholder notification, takes the player from
 * the PlayerHolder singleton and retains it. It then observes the holder and hands foreground
 * status to the player's own media notification. The service stops itself when the holder has no
 * player, and onDestroy releases the reference only if one was taken. Bound clients receive the
 * service instance through LocalBinder.
 */
package com.calletro.quickbrickplayerplugin.exoplayer

import android.app.Notification
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer
import com.calletro.quickbrickplayerplugin.R
import com.calletro.quickbrickplayerplugin.api.IPlayer
import com.calletro.quickbrickplayerplugin.exoplayer.utility.NotificationMediaControlsHelper
import com.calletro.util.APLogger
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.util.NotificationUtil
import playback.PlayerHolder
import exoplayer.ExoPlayerWrapper

class PlayerService : LifecycleService() , Observer<IPlayer> {

  /**
   * Returned from onBind so a client in the same process can call the service directly.
   */
  class LocalBinder(val service: PlayerService) : Binder()

  private lateinit var sharedPlayer: PlayerHolder
  private lateinit var binder: LocalBinder
  /**
   * Stays null when the holder had no player, and onDestroy uses that to skip release because
   * retain was never called.
   */
  private var player: ExoPlayerWrapper? = null

  /**
   * Provides a notification for startForeground in onCreate, before the player has posted its own.
   */
  private fun createForegroundNotification(): Notification {
    // Creates the notification channel before the builder refers to it.
    NotificationUtil.createNotificationChannel(this, NotificationMediaControlsHelper.notificationChannel,
      R.string.notifications_control_channel_title,
      R.string.notifications_control_channel_description,
      NotificationUtil.IMPORTANCE_LOW)

    return NotificationCompat.Builder(this, NotificationMediaControlsHelper.notificationChannel)
      .setSmallIcon(R.drawable.exo_notification_small_icon)
      .setContentTitle(getString(R.string.notifications_control_channel_title))
      .setContentText(null)
      .setOngoing(true)
      .build()
  }

  /**
   * Only a null value stops the service; replacing the player with another non-null one is
   * ignored.
   */
  override fun onChanged(player: IPlayer?) {
    if (player == null) {
      stopSelf()
    }
  }

  override fun onBind(intent: Intent): IBinder {
    // LifecycleService needs super.onBind to dispatch its lifecycle events.
    super.onBind(intent)
    return binder
  }

  override fun onCreate() {
    super.onCreate()

    binder = LocalBinder(this)
    // Called before the player check, so the service is in the foreground even on the path where
    // it immediately stops itself.
    startForeground(NotificationMediaControlsHelper.getNotificationId(), createForegroundNotification())

    sharedPlayer = PlayerHolder.getInstance()
    // The cast throws ClassCastException if the holder contains an IPlayer of another type.
    player = sharedPlayer.playerData.value as ExoPlayerWrapper?

    if (player != null) {
      sharedPlayer.retain()

      // The observation is tied to this service's lifecycle, and the service itself is the
      // observer, so onChanged runs here.
      sharedPlayer.playerData.observe(this, this)

      player?.addPlayerNotificationListener(object : PlayerNotificationManager.NotificationListener {
        override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
          // An ongoing notification replaces the placeholder under its own id. Otherwise
          // stopForeground(false) drops foreground status but leaves the notification visible.
          if (ongoing) {
            this@PlayerService.startForeground(notificationId, notification)
          } else {
            this@PlayerService.stopForeground(false)
          }
        }
      })

      player?.enableNowPlaying(true)

      APLogger.info("LifecycleService", "Service was created")
    } else {
      APLogger.error("LifecycleService", "No player in PlayerViewModel state")

      stopSelf()
    }
  }

  override fun onDestroy() {
    super.onDestroy()

    if (player != null) {
      sharedPlayer.release()
    }

    APLogger.info("LifecycleService", "Service was stopped")
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    super.onStartCommand(intent, flags, startId)
    // START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
    // and the player lookup again.
    return START_STICKY
  }
}
