/*
 * Drives the player's React Native view end to end: a React instance with the player package, a
 * view made by its view manager, and entries that play from the stub CDN. It checks the events
 * sent to JS, the receiver plug-in callbacks, the now-playing notification and service, the
 * commands from JS and the error path. `RecordingReceiver` is created by the plugin manager from
 * the configuration and records into a shared list the test reads at the end.
 * `ReactNativeRuntime.calls` is cleared between phases so each wait only sees new events.
 */
package com.calletro.quickbrickplayerplugin

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.appcompat.app.AppCompatActivity
import com.calletro.plugin_manager.PluginManager
import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerReceiverPlugin
import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerSenderPlugin
import com.calletro.player_protocol.api.PlayerEventCompletionListener
import com.calletro.quickbrickplayerplugin.react.QuickBrickDefaultPlayerView
import com.calletro.quickbrickplayerplugin.react.QuickBrickPlayerReactPackage
import com.calletro.quickbrickplayerplugin.exoplayer.PlayerService
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.common.LifecycleState
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import playback.PlayerHolder
import stubs.ReactNativeRuntime
import stubs.StubCdn
import java.util.Locale

/** A receiver plug-in the plug-in manager creates from the plugin configuration. */
class RecordingReceiver : PlayerReceiverPlugin {
    /**
     * The list lives in the companion because the plugin manager creates the instance, so the test
     * can only reach what it heard through a shared list; the list is never cleared.
     */
    companion object { val heard = mutableListOf<String>() }
    override fun playerDidCreate(player: PlayerSenderPlugin) { heard.add("create ${player.entry["id"]}") }
    override fun playerDidDismiss(player: PlayerSenderPlugin) { heard.add("dismiss") }
    override fun playerProgressUpdate(player: PlayerSenderPlugin, currentTime: Long, duration: Long) { heard.add("progress") }
    /**
     * Records the finished entry and reports completion with true at once.
     */
    override fun playerDidFinishPlayItem(player: PlayerSenderPlugin, completion: PlayerEventCompletionListener) {
        heard.add("finish ${player.entry["id"]}"); completion.onFinish(true)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerViewTest {
    /**
     * Keeps only "receiveEvent" calls and returns their event names (the second argument) without
     * repeats.
     */
    private fun events() = ReactNativeRuntime.calls.filter { it.method == "receiveEvent" }.map { it.args[1] as String }.distinct()

    @Test
    fun anEntrySetThroughTheManagerPlaysReportsToJsAndReceiversAndShowsNowPlaying() {
        StubCdn.start()
        val app = RuntimeEnvironment.getApplication()
        AppContext.set(app)
        AppData.setLocale(Locale.ENGLISH)
        // Configures the player plugin with a user agent and the recording receiver as a plugin
        // class.
        PluginManager.getInstance().setRemotePluginConfiguration("""[
            {"identifier": "player", "className": "com.calletro.quickbrickplayerplugin.QuickBrickPlayerPlugin", "configuration": {"user_agent": "TestAgent"}},
            {"identifier": "receiver", "className": "com.calletro.quickbrickplayerplugin.RecordingReceiver"}]""")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The React instance is built with the player package and starts in the resumed state. The
        // context is created in the background, so the test waits for the listener to deliver it.
        val host = ReactInstanceManager.builder().setApplication(app).setCurrentActivity(activity)
            .setBundleAssetName("index.android.bundle").addPackage(QuickBrickPlayerReactPackage())
            .setInitialLifecycleState(LifecycleState.RESUMED).build()
        var context: ReactContext? = null
        host.addReactInstanceEventListener { context = it }
        host.createReactContextInBackground()
        idleUntil { context != null }

        @Suppress("UNCHECKED_CAST")
        val manager = host.getOrCreateViewManagers(context as ReactApplicationContext)
            .first { it.name == "QuickBrickDefaultPlayerView" } as ViewManager<QuickBrickDefaultPlayerView, *>
        // The view is created with tag 1 in a themed context bound to the test activity.
        val view = manager.createView(1, ThemedReactContext(context as ReactApplicationContext, activity), null, null, null)
        val item = Arguments.makeNativeMap(entry("a1", "video.wav"))
        // The entry and now-playing are set in one update, as a JS render would set them.
        manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("playableItem", item, "nowPlaying", true)))
        activity.setContentView(view)
        val player = view.player!!
        idleUntil { "onVideoLoad" in events() }
        // The load event's payload is the third argument and reports the clip's duration as
        // 3000.0.
        val load = ReactNativeRuntime.calls.first { it.args.getOrNull(1) == "onVideoLoad" }.args[2] as JavaOnlyMap
        assertEquals(3000.0, load.getDouble("duration"), 0.0)

        // now playing: the notification has the entry's title, and the service holds the shared player
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals("Title a1", notifications.last().extras.getString(Notification.EXTRA_TITLE))
        // A service built separately must post a foreground notification, since it holds the
        // shared player.
        val service = Robolectric.buildService(PlayerService::class.java).create()
        assertTrue(shadowOf(service.get()).lastForegroundNotification != null)

        // The first play must run to its end before commands are sent, so the end event waited for
        // next is a new one.
        idleUntil { !player.isPlaying && "onVideoEnd" in events() }
        ReactNativeRuntime.calls.clear()
        // Seeks to 1000, then plays, pauses and plays again, and waits for the rest of the clip to
        // end.
        manager.receiveCommand(view, "seekTo", JavaOnlyArray.of(1000.0))
        manager.receiveCommand(view, "play", null)
        manager.receiveCommand(view, "pause", null)
        manager.receiveCommand(view, "play", null)
        idleUntil { "onVideoEnd" in events() }
        assertTrue(events().containsAll(listOf("onVideoSeek", "onPlaybackPause", "onPlaybackResume", "onVideoEnd")))

        // another entry on the same view reaches the receivers as itself; now playing off stops the service
        ReactNativeRuntime.calls.clear()
        // The view is given a new entry, so the receivers must see "a2" as the entry being created
        // and finished.
        manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("playableItem", Arguments.makeNativeMap(entry("a2", "video.wav")))))
        manager.receiveCommand(view, "play", null)
        idleUntil { "onVideoEnd" in events() }
        // Turning now-playing off must stop `PlayerService`.
        manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("nowPlaying", false)))
        assertEquals(PlayerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        // Removing the view leaves the player in `PlayerHolder`; only destroying the service
        // clears it.
        activity.setContentView(android.view.View(activity))
        assertEquals(player, PlayerHolder.getInstance().playerData.value)
        service.destroy()
        assertEquals(null, PlayerHolder.getInstance().playerData.value)
        // The progress ticker may tick before or after the item finishes.
        assertEquals(listOf("create a1", "finish a1", "dismiss", "create a2", "finish a2"), RecordingReceiver.heard.distinct() - "progress")
        assertTrue("progress" in RecordingReceiver.heard)

        // A view made directly rather than through the manager, given a file the CDN does not
        // have, must report "onVideoError".
        val bad = QuickBrickDefaultPlayerView(ThemedReactContext(context as ReactApplicationContext, activity))
        activity.setContentView(bad)
        bad.setPlayableItem(Arguments.makeNativeMap(entry("b1", "missing.mp4")))
        idleUntil { "onVideoError" in events() }
    }
}
