package com.calletro.util.ui

import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.calletro.model.APPreloadURLType
import com.calletro.ui.activities.MainActivity
import com.calletro.util.AppContext
import com.calletro.util.OSUtil
import com.facebook.react.ReactRootView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource
import stubs.RunningApp
import java.time.Duration

/** An intro plays in the preloader's video view and the sequence goes on when it ends or fails; preload screens show and close. */
@RunWith(RobolectricTestRunner::class)
class PreloaderTest {
    // OSUtil caches each raw lookup (a missing one as 0) for the process: forget them around the test.
    private val rawIds = OSUtil::class.java.getDeclaredField("mResourceIdentifiers").apply { isAccessible = true }.get(null) as MutableMap<*, *>

    /**
     * Drops the "raw" lookups after the test so another test does not resolve names through this
     * test's substituted resources.
     */
    @After
    fun forgetIntro() { rawIds.remove("raw") }

    @Test
    fun anIntroPlaysAndTheSequenceGoesOnWhenItEndsOrFails_preloadScreensShowAndClose() {
        // The app ships no intro: its resources answer the name "intro" with the raw sound it has.
        val app = RuntimeEnvironment.getApplication()
        // Built from the app's own assets, metrics and configuration, so every other lookup
        // behaves as it normally would.
        val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getIdentifier(name: String, type: String?, pkg: String?) =
                super.getIdentifier(if (name == MainActivity.INTRO_VIDEO) "push_notification_sound" else name, type, pkg)
        }
        // The wrapper returns itself as the application context, so code that asks for
        // getApplicationContext() still gets the substituted resources.
        AppContext.set(object : ContextWrapper(app) { override fun getApplicationContext() = this; override fun getResources() = res })
        // Cleared before the first lookup, so a value cached before the substitution cannot be
        // returned.
        rawIds.remove("raw")
        // Duration of 1000 ms and a preparation delay of 0.
        val intro = ShadowMediaPlayer.MediaInfo(1000, 0)
        // Keyed by the exact URI string OSUtil builds for the intro, which the player's data
        // source has to match.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(OSUtil.createRawUri(MainActivity.INTRO_VIDEO).toString()), intro)
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }

        val activity = RunningApp.start()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val video = activity.preloader.videoView
        assertEquals(View.VISIBLE, video.visibility)
        assertSame(activity.preloader, content.getChildAt(0))
        val holder = shadowOf(video).fakeSurfaceHolder
        // Calls surfaceCreated on a copy of the callback list, so callbacks that change the list
        // while running do not break the loop.
        fun playIntro() = holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        playIntro()
        // single() also checks that exactly one player was created.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        assertEquals(intro, ShadowMediaPlayer.getMediaInfo(players.single().dataSource))

        // Advancing 1 s reaches the end of the 1000 ms media, which completes playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        RunningApp.idleUntil { content.getChildAt(0) is ReactRootView }
        assertTrue(content.getChildAt(0) is ReactRootView)
        assertEquals(View.GONE, activity.preloader.visibility)

        // The same media entry now fails 500 ms in, so the next playback ends in an error.
        intro.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        // test() subscribes an observer to the intro step so its termination can be checked.
        val step = activity.playVideoIntroIfPresent().test()
        playIntro()
        // The step is still running before the error offset is reached.
        assertFalse(step.isTerminated)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The error completes the step without failing it, so the sequence goes on.
        step.assertComplete()

        // Each screen listens through the activity and has an exposure time of "0" before its view
        // loads.
        fun screen(type: APPreloadURLType, url: String = "") = ApplicationPreloader(activity, null).apply {
            setListener(activity); setPreloadType(type); setPreloadUrl(url); setExposureTime("0"); loadView()
        }
        val web = screen(APPreloadURLType.Web, "https://localhost/preload.html")
        assertEquals("https://localhost/preload.html", shadowOf(web.webView).lastLoadedUrl)
        // Finishing the page shows the close button. After that, the zero exposure lets the screen
        // close once the loop idles.
        shadowOf(web.webView).webViewClient.onPageFinished(web.webView, "https://localhost/preload.html")
        assertEquals(View.VISIBLE, web.closeButton.visibility)
        RunningApp.idleUntil { web.visibility == View.GONE }
        assertEquals(View.GONE, web.visibility)
        // a page that fails closes at once, and its later finish changes nothing
        val failed = screen(APPreloadURLType.Web, "https://localhost/missing.html")
        shadowOf(failed.webView).webViewClient.run {
            onReceivedError(failed.webView, -2, "failed", "https://localhost/missing.html")
            onPageFinished(failed.webView, "https://localhost/missing.html")
        }
        assertEquals(View.GONE, failed.visibility)

        // An image screen loads without a URL.
        val image = screen(APPreloadURLType.Image)
        assertEquals(View.VISIBLE, image.imageView.visibility)
        // The image screen shows a running frame animation.
        assertTrue((image.imageView.drawable as AnimationDrawable).isRunning)
        image.closeButton.performClick()
        assertEquals(View.GONE, image.visibility)

        val preload = screen(APPreloadURLType.Video, "https://localhost/preload.mp4")
        val player = shadowOf(preload.videoView)
        assertEquals("https://localhost/preload.mp4", player.videoURIString)
        assertEquals(ShadowVideoView.START, player.currentVideoState)
        // Preparation hides the loading indicator, and completion hides the whole screen.
        player.onPreparedListener.onPrepared(null)
        assertEquals(View.GONE, preload.loadingIndicator.visibility)
        player.onCompletionListener.onCompletion(null)
        assertEquals(View.GONE, preload.visibility)
    }
}
