/*
 * Builds notifications from one PushMessage with NotificationHelper, posts them through the
 * Robolectric NotificationManager, and reads back what was recorded. The plain and group-summary
 * cases run on the test thread. The picture case is served from MockWebServer and built on an
 * executor thread. The custom case applies the notification's RemoteViews to a real parent to read
 * its text views. getSoundUri is checked for a known raw name, "silent", an unknown name and null.
 */
package notification

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.calletro.util.AppContext
import com.lanrelix.R
import java.util.concurrent.Executors
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import okio.ByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import push.PushMessage

/** Notifications NotificationHelper builds from a push message, posted. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationHelperTest {
    @get:Rule
    val server = MockWebServer()
    /**
     * AppContext is set when the test instance is created, before any helper call.
     */
    private val app = RuntimeEnvironment.getApplication().also { AppContext.set(it) }
    private val manager = app.getSystemService(NotificationManager::class.java)!!
    private val icon = R.drawable.push_notification_icon
    /**
     * The third argument becomes the channel id, as the channelId checks show.
     */
    private val message = PushMessage("Title", "Text", "news")

    /**
     * Returns the notification as the shadow manager recorded it, not the builder's object.
     */
    private fun post(id: Int, notification: Notification): Notification {
        manager.notify(id, notification)
        return shadowOf(manager).getNotification(id)
    }

    @Test
    fun plainPictureAndGroupSummaryCarryTheMessage() {
        // Without an image nothing is fetched and the notification still posts.
        val plain = post(1, NotificationHelper.buildNotification(app, message, icon))
        assertEquals("Title" to "Text", plain.extras.getString(Notification.EXTRA_TITLE) to plain.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("news", plain.channelId)
        // No request reaches the server, so nothing was fetched.
        assertEquals(0, server.requestCount)

        // Glide blocks for the picture, so it is built off the main thread, as a push service does.
        server.enqueue(MockResponse().setBody(Buffer().write(ByteString.decodeBase64(PNG)!!)))
        val withPicture = message.copy(imageUrl = server.url("/picture.png").toString())
        // get() blocks the test thread until the builder on the other thread returns.
        val picture = post(2, Executors.newSingleThreadExecutor().submit<Notification> {
            NotificationHelper.buildNotification(app, withPicture, icon)
        }.get())
        // EXTRA_TEMPLATE names the style class, which confirms the picture style was applied.
        assertEquals(Notification.BigPictureStyle::class.java.name, picture.extras.getString(Notification.EXTRA_TEMPLATE))
        assertEquals("Title" to "news", picture.extras.getString(Notification.EXTRA_TITLE) to picture.channelId)

        val summary = post(3, NotificationHelper.buildGroupedNotification(app, message, icon, "news-group"))
        assertEquals("news-group" to "news", summary.group to summary.channelId)
        // The summary flag marks this as the group's summary notification.
        assertTrue(summary.flags and Notification.FLAG_GROUP_SUMMARY != 0)
    }

    @Test
    fun customLayoutShowsTheMessage_soundKeysResolve() {
        val sound = NotificationHelper.getSoundUri("push_notification_sound", app)
        // The same icon serves both icon arguments, and the same layout name serves both layout
        // arguments.
        val custom = post(4, NotificationHelper.createCustomViewNotification(app, message, icon, icon,
                "news-group", "push_notification_custom", "push_notification_custom"))
        // Applying the RemoteViews inflates the layout into a parent so its views can be read.
        val view = custom.contentView.apply(app, FrameLayout(app))
        val title = view.findViewById<TextView>(R.id.custom_notification_title)!!
        assertEquals(View.VISIBLE to "Title", title.visibility to title.text.toString())
        assertEquals("Text", view.findViewById<TextView>(R.id.custom_notification_description)!!.text.toString())
        // The expanded view uses the same layout as the collapsed one.
        assertEquals(R.layout.push_notification_custom, custom.bigContentView.layoutId)
        assertEquals("news-group" to "news", custom.group to custom.channelId)

        // From API 26 the channel plays the sound; the key names the raw resource for it.
        assertEquals("android.resource://com.lanrelix/${R.raw.push_notification_sound}", sound.toString())
        // "silent" gives no sound, while an unknown name or null falls back to the default
        // notification sound.
        assertNull(NotificationHelper.getSoundUri("silent", app))
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, NotificationHelper.getSoundUri("no_such_sound", app))
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, NotificationHelper.getSoundUri(null, app))
    }

    private companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="
    }
}
