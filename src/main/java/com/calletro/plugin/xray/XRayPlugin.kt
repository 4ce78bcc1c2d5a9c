/*
 * Keeps the X-Ray settings as Gson JSON in private shared preferences and mirrors them in a field
 * and a LiveData. It turns the ongoing notification and the launcher shortcut on or off to match
 * those settings. init builds one process-wide instance from the application context and applies
 * the saved settings at once, so the notification and shortcut follow the stored state after each
 * start. applySettings saves, updates the system UI, then publishes to observers. Both the
 * notification and the shortcut open XRayActivity.
 */
package com.calletro.plugin.xray

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.calletro.plugin.xray.ui.XRayActivity
import com.calletro.xray.ui.utility.GsonHolder
import com.lanrelix.R
import model.LoggingSettings

/**
 * The X-Ray debug plug-in: keeps its settings and opens its screens from a notification or a
 * launcher shortcut when those settings ask for them.
 */
class XRayPlugin private constructor(private val context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * Read once at construction; saveSettings alone leaves it unchanged, and only applySettings
     * replaces it.
     */
    private var effectiveSettings = loadSettings()
    private val liveSettings = MutableLiveData(effectiveSettings)

    fun loadSettings(): LoggingSettings =
        prefs.getString(KEY, null)?.let { GsonHolder.gson.fromJson(it, LoggingSettings::class.java) } ?: LoggingSettings()

    fun saveSettings(settings: LoggingSettings) = prefs.edit().putString(KEY, GsonHolder.gson.toJson(settings)).apply()

    fun getEffectiveSettings() = effectiveSettings

    fun getLiveSettings(): LiveData<LoggingSettings> = liveSettings

    /** Saves the settings, shows or removes the notification and the shortcut, and tells observers. */
    fun applySettings(settings: LoggingSettings) {
        effectiveSettings = settings
        saveSettings(settings)
        // Only an explicit true shows the notification; false or null removes it.
        showNotification(settings.getShowNotification() == true)
        showShortcut(settings.getShortcutEnabled() == true)
        // LiveData.setValue must run on the main thread, so applySettings has to be called there.
        liveSettings.value = settings
    }

    private fun hostIntent() = Intent(context, XRayActivity::class.java).setAction(Intent.ACTION_VIEW)

    private fun showNotification(show: Boolean) {
        val manager = NotificationManagerCompat.from(context)
        // Turning it off cancels the notification by its id and returns before any channel is
        // created.
        if (!show) return manager.cancel(NOTIFICATION_ID)
        // Notification channels exist only from API 26, so older versions post without creating
        // one.
        if (Build.VERSION.SDK_INT >= 26) {
            context.getSystemService(NotificationManager::class.java)
                .createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.xray), NotificationManager.IMPORTANCE_LOW))
        }
        val open = PendingIntent.getActivity(context, 0, hostIntent(), PendingIntent.FLAG_IMMUTABLE)
        // Posting under the fixed NOTIFICATION_ID replaces any earlier X-Ray notification instead
        // of adding another, and marking it ongoing keeps the user from swiping it away.
        manager.notify(NOTIFICATION_ID, NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_menu_info_details)
            .setContentTitle(context.getString(R.string.xray))
            .setContentIntent(open)
            .setOngoing(true)
            .build())
    }

    private fun showShortcut(enabled: Boolean) {
        // Disabling removes the dynamic shortcut by its id; enabling adds it under the same id,
        // which updates an existing one rather than duplicating it.
        if (!enabled) return ShortcutManagerCompat.removeDynamicShortcuts(context, listOf(SHORTCUT_ID))
        ShortcutManagerCompat.addDynamicShortcuts(context, listOf(ShortcutInfoCompat.Builder(context, SHORTCUT_ID)
            .setShortLabel(context.getString(R.string.xray_shortcut_label))
            .setIntent(hostIntent())
            .build()))
    }

    companion object {
        private const val PREFS = "xray"
        private const val KEY = "settings"
        private const val CHANNEL = "xray"
        private const val SHORTCUT_ID = "xray"
        const val NOTIFICATION_ID = 0x7A7

        private var instance: XRayPlugin? = null

        /** Null until the plug-in is started with [init]. */
        @JvmStatic
        fun getInstance() = instance

        /** Starts the plug-in once per process and applies its saved settings. */
        @JvmStatic
        fun init(context: Context): XRayPlugin = instance ?: XRayPlugin(context.applicationContext).also {
            // Stored before applying, so getInstance already returns it while the settings are
            // applied.
            instance = it
            // Re-applies the stored settings so the notification and shortcut match them after
            // each process start.
            it.applySettings(it.effectiveSettings)
        }
    }
}
