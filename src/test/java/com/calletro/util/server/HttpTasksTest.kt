/*
 * Runs RedirectTrackerTask and HttpTask against a local MockWebServer, and checks how ServerUtil
 * picks the host from AppData properties and a preference. Each task goes through run(), which
 * blocks until the background work ends and then drains the main looper, so the listener's
 * callbacks have landed before anything is asserted. The Listener puts start markers, results and
 * exceptions into one list in call order, so one assertion can check a whole sequence. The host
 * test changes shared settings and restores them in a finally block.
 */
package com.calletro.util.server

import android.app.Application
import android.os.AsyncTask
import android.os.Looper
import com.calletro.di.component.ComponentProvider
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.util.PreferenceUtil
import com.calletro.util.asynctask.AsyncTaskListener
import com.calletro.util.exception.APException
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/** The redirect tracker, HttpTask's verbs and errors, and ServerUtil's host choice. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpTasksTest {
    @get:Rule
    val server = MockWebServer()
    /**
     * Built when the test instance is created, so AppContext is set and the properties ServerUtil
     * reads are loaded before any test body runs.
     */
    private val app = RuntimeEnvironment.getApplication().also { AppContext.set(it); AppData.loadProperties(it) }

    /**
     * Records every callback in a single list, so tests can check both what was delivered and the
     * order in which it came.
     */
    private class Listener : AsyncTaskListener<String> {
        val events = mutableListOf<Any?>()
        override fun onTaskStart() { events += "start" }
        /**
         * A null result is added as null, so it still takes a place in the sequence.
         */
        override fun onTaskComplete(result: String?) { events += result }
        override fun handleException(e: Exception) { events += e }
    }

    /**
     * get() waits only for the background step; completion is delivered through the main looper,
     * and idle() runs those queued callbacks before the caller asserts.
     */
    private fun <P> run(task: AsyncTask<P, *, *>, vararg params: P) {
        task.execute(*params).get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aRedirectChainIsFollowedToItsEnd_201EndsIt() {
        // Chain /a→/b (301), /b→/c (302), then /c answers 201 with a Location. 201 is not
        // followed, so /c is the result, /d is never requested, and the request count stays at 3.
        server.enqueue(MockResponse().setResponseCode(301).setHeader("Location", server.url("/b")))
        server.enqueue(MockResponse().setResponseCode(302).setHeader("Location", server.url("/c")))
        server.enqueue(MockResponse().setResponseCode(201).setHeader("Location", server.url("/d")))
        val listener = Listener()
        run(RedirectTrackerTask(listener), server.url("/a").toString())
        // The list holds only the final URL, which shows that the tracker reports no start event.
        assertEquals(listOf<Any?>(server.url("/c").toString()), listener.events)
        assertEquals(3, server.requestCount)

        // a cycle ends at its last new URL
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setResponseCode(302).setHeader("Location", server.url(if (request.path == "/x") "/y" else "/x"))
        }
        // The timeout bounds the wait in case the tracker keeps following the cycle.
        RedirectTrackerTask(listener).execute(server.url("/x").toString()).get(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(server.url("/y").toString(), listener.events.last())
    }

    @Test
    fun httpTaskSendsEachVerb_errorsGoToTheListener() {
        ComponentProvider.getInstance()
        // Responses are served in call order: the POST gets "posted", the DELETE gets "true" and
        // the GET gets a 500.
        server.enqueue(MockResponse().setBody("posted"))
        server.enqueue(MockResponse().setBody("true"))
        server.enqueue(MockResponse().setResponseCode(500))
        val listener = Listener()
        run(HttpTask(server.url("/p").toString(), HttpTask.ActionType.POST, mapOf("Content-Type" to "application/json"),
                "{\"a\":1}", ServerUtil.EncodingFormat.Default, listener))
        run(HttpTask(server.url("/d?id=7").toString(), HttpTask.ActionType.DELETE, ServerUtil.EncodingFormat.Default, listener))
        run(HttpTask(server.url("/g").toString(), listener))

        // Every task reports "start" first. The failing GET then reports an exception in place of
        // a result, at index 5.
        assertEquals(listOf("start", "posted", "start", "true", "start"), listener.events.take(5))
        assertEquals(500, (listener.events[5] as APException.APConnectionException).code)
        server.takeRequest().let { assertEquals("POST" to "{\"a\":1}", it.method to it.body.readUtf8()) }
        // The request line "DELETE /d HTTP/1.1" is cut at its last space to give "DELETE /d". The
        // id=7 query leaves the URL and travels as the body.
        server.takeRequest().let { assertEquals("DELETE /d" to "id=7", it.requestLine.substringBeforeLast(" ") to it.body.readUtf8()) }
        // Takes the GET off the recorded queue so the next takeRequest calls line up with the
        // requests that follow.
        server.takeRequest()

        // a body without headers, a POST without params, and a PATCH with headers but no body keep their verb, body and headers
        repeat(3) { server.enqueue(MockResponse().setBody("ok")) }
        // Null headers with a body, a POST with no params, and a PATCH with headers and a null
        // body.
        run(HttpTask(server.url("/e").toString(), HttpTask.ActionType.POST, null, "{\"b\":2}", ServerUtil.EncodingFormat.Default, listener))
        run(HttpTask(server.url("/n").toString(), HttpTask.ActionType.POST, ServerUtil.EncodingFormat.Default, listener))
        run(HttpTask(server.url("/h").toString(), HttpTask.ActionType.PATCH, mapOf("Authorization" to "t"), ServerUtil.EncodingFormat.Default, null, listener))
        server.takeRequest().let { assertEquals("POST" to "{\"b\":2}", it.method to it.body.readUtf8()) }
        // The POST without params is checked only for its verb.
        assertEquals("POST", server.takeRequest().method)
        server.takeRequest().let { assertEquals("PATCH" to "t", it.method to it.getHeader("Authorization")) }
    }

    @Test
    fun serverTypeAndCustomServerChooseTheHost() {
        // With no server_type set, the loaded properties give the production host and
        // PRODUCTION_KEY. Passing true selects the short host instead.
        assertEquals("https://admin.platform.example/" to ServerUtil.PRODUCTION_KEY, ServerUtil.getHostBaseUrl() to ServerUtil.getServerName())
        assertEquals("http://short-host.example/", ServerUtil.getHostBaseUrl(true))
        try {
            // Type "3" switches both the host and the name to QA.
            AppData.setProperty("server_type", "3")
            assertEquals("https://admin.qa.platform.example/" to ServerUtil.QA_KEY, ServerUtil.getHostBaseUrl() to ServerUtil.getServerName())
            // A non-numeric type is reported as DEV_UNKNOWN.
            AppData.setProperty("server_type", "x")
            assertEquals(ServerUtil.DEV_UNKNOWN, ServerUtil.getServerName())
            // The custom_calletro_server preference decides the host even while server_type is
            // "x".
            PreferenceUtil.getInstance().setStringPref("custom_calletro_server", "http://localhost/")
            assertEquals("http://localhost/", ServerUtil.getHostBaseUrl())
        } finally {
            AppData.getProperties().remove("server_type")
            PreferenceUtil.getInstance().removePref("custom_calletro_server")
        }
    }
}
