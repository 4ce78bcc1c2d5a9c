/*
 * Plays media entries from the stub CDN through `ExoPlayerWrapper` and checks how sources, DRM and
 * tracks are chosen. `entry` builds the entry map the JS side would send, and `idleUntil` advances
 * the main looper until the player reaches the state under test. The first test covers HLS, DASH,
 * progressive, sniffed and local sources and the DRM session manager. The second test covers track
 * listing and selection by ID and by language, and switching subtitles off.
 */
package com.calletro.quickbrickplayerplugin

import android.app.Application
import android.net.Uri
import android.os.Looper
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.quickbrickplayerplugin.helper.EntryHelpers
import app.playerbridge.TrackInfoMapper
import com.facebook.react.bridge.JavaOnlyArray
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.hls.HlsManifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import exoplayer.ExoPlayerWrapper
import stubs.StubCdn
import java.time.Duration
import java.util.Locale

/** Media entries as the JS gives them, played from the stub CDN; shared by the player tests. */
fun entry(id: String, path: String, extensions: Map<String, Any> = emptyMap()) = hashMapOf<String, Any>(
    "id" to id, "title" to "Title $id", "content" to hashMapOf("src" to "https://${StubCdn.HOST}/media/$path"),
    "extensions" to HashMap(extensions))

/**
 * Advances the main looper 50 ms at a time and sleeps 2 ms per round, so loader threads can
 * progress, until `done()` is true. It fails with "timed out" after 20 seconds of wall time; for
 * example, a condition met after 200 ms of looper time takes about four rounds.
 */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(2)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerSourcesTest {
    @Before
    fun start() {
        // The CDN is started before each test, since every entry points at its host.
        StubCdn.start()
        AppContext.set(RuntimeEnvironment.getApplication())
        AppData.setLocale(Locale.ENGLISH)
    }

    @Test
    fun eachStreamTypeIsPickedByUrlOrBySniffingAndDrmComesFromTheEntry() {
        val wrapper = ExoPlayerWrapper(RuntimeEnvironment.getApplication())
        // The underlying `ExoPlayer` exposes the timeline, manifest and tracks the checks read.
        val exo = wrapper.playerImpl as ExoPlayer
        // Each open waits until the timeline has content and a positive duration, then returns the
        // manifest. The manifest is null for progressive media, which is why the wav case expects
        // null.
        fun open(path: String, extensions: Map<String, Any> = emptyMap()): Any? {
            wrapper.open(entry(path, path, extensions))
            idleUntil { !exo.currentTimeline.isEmpty && wrapper.duration > 0 }
            return exo.currentManifest
        }
        assertTrue(open("hls.m3u8") is HlsManifest)
        assertTrue(open("dash.mpd") is DashManifest)
        assertEquals(null, open("video.wav"))
        // The wav clip reports a duration of 3000.
        assertEquals(3000L, wrapper.duration)
        // "sniffed" has no extension, so its type must come from its content; it comes out as HLS
        // through the `AutoMediaSource`.
        assertTrue(open("sniffed") is HlsManifest)
        assertEquals("AutoMediaSource", wrapper.mediaSource!!.javaClass.simpleName)

        // a chunked answer, with no length, is sniffed too
        val chunked = MockWebServer().apply { dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse()
                .setChunkedBody(Buffer().write(StubCdn.ROOT.resolve("media/" + request.requestUrl.pathSegments().last()).readBytes()), 64)
        } }
        wrapper.open(hashMapOf("id" to "c", "content" to hashMapOf("src" to chunked.url("/sniffed").toString()), "extensions" to HashMap<String, Any>()))
        idleUntil { !exo.currentTimeline.isEmpty && wrapper.duration > 0 }
        assertTrue(exo.currentManifest is HlsManifest)
        chunked.shutdown()

        // a local file in a folder, with no type, is progressive
        val file = RuntimeEnvironment.getApplication().filesDir.resolve("media/clip").apply { parentFile!!.mkdirs(); writeBytes(StubCdn.ROOT.resolve("media/video.wav").readBytes()) }
        wrapper.open(hashMapOf("id" to "f", "content" to hashMapOf("src" to Uri.fromFile(file).toString()), "extensions" to HashMap<String, Any>()))
        // The media source is read right after `open` without waiting, so it must already be set
        // when `open` returns.
        assertEquals("ProgressiveMediaSource", wrapper.mediaSource!!.javaClass.simpleName)
        assertEquals("start", EntryHelpers.toTimeOffset("preroll"))

        // A Widevine license URL in the entry's extensions gives the source a
        // `DefaultDrmSessionManager`. Without one the source gets `DRM_UNSUPPORTED`; both are read
        // through the private field "drmSessionManager".
        val drm = mapOf("drm" to hashMapOf("widevine" to hashMapOf("license_url" to "https://${StubCdn.HOST}/license")))
        open("dash.mpd", drm)
        assertTrue(ReflectionHelpers.getField<DrmSessionManager>(wrapper.mediaSource, "drmSessionManager") is DefaultDrmSessionManager)
        open("dash.mpd")
        assertEquals(DrmSessionManager.DRM_UNSUPPORTED, ReflectionHelpers.getField(wrapper.mediaSource, "drmSessionManager"))
        wrapper.release()
    }

    @Test
    fun tracksAreListedAndSelectedByIdAndLanguageAndTextTurnsOff() {
        val wrapper = ExoPlayerWrapper(RuntimeEnvironment.getApplication())
        val subtitles = mapOf("text_tracks" to hashMapOf("tracks" to listOf(hashMapOf(
            "source" to "https://${StubCdn.HOST}/media/subtitles.vtt", "language" to "es", "label" to "Spanish"))))
        // The audio language is set before opening, so the first track selection already prefers
        // French.
        wrapper.setAudioLanguage("fr")
        wrapper.open(entry("d", "dash.mpd", subtitles))
        // Waits until tracks are known, since the mapped track info is only available then.
        idleUntil { !(wrapper.playerImpl as ExoPlayer).currentTracks.isEmpty }
        val mapped = wrapper.trackSelector.currentMappedTrackInfo!!
        val selector = wrapper.trackSelector as DefaultTrackSelector
        // Renderers are found by type rather than by position, so reordering renderers does not
        // break the indexes.
        val audioRenderer = (0 until mapped.rendererCount).first { mapped.getRendererType(it) == C.TRACK_TYPE_AUDIO }
        // the preferred language's track is picked past a group of two English formats
        assertEquals(1, selector.parameters.getSelectionOverride(audioRenderer, mapped.getTrackGroups(audioRenderer))!!.groupIndex)
        val text = JavaOnlyArray()
        val audio = JavaOnlyArray()
        TrackInfoMapper.collectTracks(mapped, text, audio)
        // Each track is a JSON string; `optString` yields "" for a missing language, giving "id/".
        fun ids(tracks: JavaOnlyArray) = tracks.toArrayList().map { JSONObject(it as String).let { t -> t.getString("id") + "/" + t.optString("language") } }
        assertEquals(listOf("audio-en/en", "audio-en-low/en", "audio-fr/fr"), ids(audio))
        assertEquals("subs-de/de", ids(text)[0])
        // There are two text tracks in all, with the German one from the manifest listed first.
        assertEquals(2, text.size())

        val textRenderer = (0 until mapped.rendererCount).first { mapped.getRendererType(it) == C.TRACK_TYPE_TEXT }
        wrapper.selectAudioTrackById("audio-fr")
        assertEquals(1, selector.parameters.getSelectionOverride(audioRenderer, mapped.getTrackGroups(audioRenderer))!!.groupIndex)
        // The second listed text track is selected by its ID and becomes override group 1.
        wrapper.selectTextTrackById(JSONObject(text.getString(1)).getString("id"))
        assertEquals(1, selector.parameters.getSelectionOverride(textRenderer, mapped.getTrackGroups(textRenderer))!!.groupIndex)
        wrapper.setAudioLanguage("fr")
        wrapper.setTextLanguage("es")
        // Setting a language replaces the preference list with that single language.
        assertEquals(listOf("fr"), selector.parameters.preferredAudioLanguages)
        assertEquals(listOf("es"), selector.parameters.preferredTextLanguages)
        // Turning subtitles off disables the text renderer, and turning them on enables it again.
        wrapper.enableSubtitles(false)
        assertTrue(selector.parameters.getRendererDisabled(textRenderer))
        wrapper.enableSubtitles(true)
        assertEquals(false, selector.parameters.getRendererDisabled(textRenderer))
        wrapper.release()
    }
}
