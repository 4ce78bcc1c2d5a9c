/*
 * Tests the X-Ray output paths against a local `MockWebServer` and checks the routing of
 * categories to sinks. The first test connects a `WebSocketSink` to a server that upgrades to a
 * WebSocket, logs one event and reads the frame the server receives. It then builds a Retrofit
 * `IIPLogger` on the same server and checks the batch POST it sends. The second test checks which
 * sinks `Mapper` accepts for a path and level after filters are set, replaced and cleared.
 */
package com.calletro.plugin.xray

import android.app.Application
import app.event.Event
import com.calletro.plugin.xray.remoteprovision.IIPLogger
import com.calletro.plugin.xray.sinks.WebSocketSink
import com.calletro.xray.core.ISink
import com.calletro.xray.core.routing.Mapper
import com.calletro.xray.ui.utility.GsonHolder
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XRaySinksTest {
    /**
     * Builds the same fixed event each time, varying only the category, which is the field the
     * assertions look at.
     */
    private fun event(category: String) = Event(category, "sub", 1L, 2, "msg", mapOf("k" to "v"), null, null)

    @Test
    fun webSocketSinkStreamsEventsAndIpLoggerPostsABatch() {
        MockWebServer().use { server ->
            val received = LinkedBlockingQueue<String>()
            // The first queued response upgrades to a WebSocket. The server sends a handshake
            // frame when the socket opens and puts every text frame from the sink into `received`
            // for the test thread to poll.
            server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    webSocket.send("""{"type":"handshake"}""")
                }
                override fun onMessage(webSocket: WebSocket, text: String) {
                    received.add(text)
                }
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    // Answers the sink's close with a normal close code, so `sink.close()`
                    // completes the closing handshake.
                    webSocket.close(1000, null)
                }
            }))
            // The server hands out an http URL; replacing the "http" prefix yields the ws URL the
            // sink connects to.
            val sink = WebSocketSink(server.url("/").toString().replace("http", "ws"))
            val deadline = System.currentTimeMillis() + 5000
            // Waits up to 5 seconds, checking every 20 ms, until the sink has its socket, so the
            // logged event has a connection to go out on.
            while (sink.webSocket == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
            sink.log(event("player"))
            // `poll` waits up to 5 seconds and returns null on timeout, which then fails the test
            // on the `!!`.
            val message = JSONObject(received.poll(5, TimeUnit.SECONDS)!!)
            assertEquals("event", message.getString("type"))
            // The event travels as a JSON string under "event" inside the envelope, so it is
            // parsed a second time to read "category".
            assertEquals("player", JSONObject(message.getString("event")).getString("category"))
            sink.close()

            // The second queued response answers the batch POST with a plain body, which the
            // scalars converter returns as the string "ok".
            server.enqueue(MockResponse().setBody("ok"))
            val logger = Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.gson))
                .build().create(IIPLogger::class.java)
            assertEquals("ok", logger.logBatch(listOf(event("a"), event("b"))).execute().body())
            // The server records requests in order, and the first one is the earlier WebSocket
            // upgrade, so it is discarded before the POST is read.
            server.takeRequest()
            val post = server.takeRequest()
            assertEquals("/postBatchEvents", post.path)
            // The batch body is a JSON array that keeps the list order, here categories "a" then
            // "b".
            val batch = JSONArray(post.body.readUtf8())
            assertEquals(listOf("a", "b"), (0 until batch.length()).map { batch.getJSONObject(it).getString("category") })
        }
    }

    @Test
    fun mapperRoutesByTheNearestPathFilter() {
        // Two no-op sinks named "ws" and "ip"; only their names matter for routing.
        val mapper = Mapper(mapOf<String, ISink>("ws" to ISink { }, "ip" to ISink { }))
        // The asserts require the nearest path that has any filter to decide. For
        // "player/exo/tracks" at level 1 that is the "player" node: "ip" fails 1 >= 3, and "ws",
        // which has no filter there, is accepted. At level 4 both sinks pass.
        mapper.setSinkFilter("player", "ip") { _, _, level -> level >= 3 }
        mapper.setSinkFilter("", "ws") { _, _, _ -> false }
        assertEquals(setOf("ws"), mapper.getAcceptingSinks("player/exo/tracks", "sub", 1))
        assertEquals(setOf("ws", "ip"), mapper.getAcceptingSinks("player/exo", "sub", 4))
        // "ui/home" has no filter nearer than the root, where "ws" rejects everything and "ip",
        // which has no root filter, is accepted.
        assertEquals(setOf("ip"), mapper.getAcceptingSinks("ui/home", "sub", 1))
        // Passing null removes the root filter for "ws", so at the root both sinks are accepted
        // again.
        mapper.setSinkFilter("", "ws", null)
        assertEquals(setOf("ws", "ip"), mapper.getAcceptingSinks("ui", "sub", 0))
    }
}
