/*
 * Calls each OkHttpWrapper request method against a MockWebServer and then reads the recorded
 * requests back. MockWebServer serves its queued responses and records requests first in, first
 * out, so the takeRequest calls match the calls above them one by one. A second test covers
 * doGetFullResponse: it returns a 304 with its ETag, not as an error, while a failing status is
 * thrown with its code.
 */
package com.calletro.util.server

import android.app.Application
import com.calletro.util.exception.APException
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The HTTP client's verbs against a local server, and what the ETag cache reads of a response. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OkHttpWrapperTest {
    @get:Rule
    val server = MockWebServer()
    private val wrapper = OkHttpWrapper()

    @Test
    fun eachVerbSendsItsMethodBodyAndHeaders() {
        // Seven responses for seven calls. The sixth carries the ETag that headerRequest reads.
        repeat(5) { server.enqueue(MockResponse().setBody("true")) }
        server.enqueue(MockResponse().setHeader("ETag", "\"v1\""))
        server.enqueue(MockResponse().setBody("true"))
        val url = server.url("/r").toString()

        assertEquals("true", wrapper.doGet(url, mapOf("X-A" to "1", "Accept-Encoding" to "gzip")))
        assertTrue(wrapper.doDelete(url, null, null))
        // Map params are form-encoded into the body as "a=b", as the later check on the recorded
        // request shows.
        assertEquals("true", wrapper.doPost(url, mapOf("a" to "b"), null))
        assertEquals("true", wrapper.doPut(url, "{\"a\":1}", mapOf("Content-Type" to "application/json")))
        assertEquals("true", wrapper.doPatch(url, mapOf("c" to "d"), null))
        // headerRequest sends a HEAD and returns the response headers keyed by name.
        assertEquals("\"v1\"", wrapper.headerRequest(url, null)["ETag"])
        // The binary GET returns a stream, which use closes after it is read.
        assertEquals("true", wrapper.doGetBinary(url, null).use { it.readBytes().decodeToString() })

        server.takeRequest().let {
            assertEquals("GET", it.method)
            assertEquals("1", it.getHeader("X-A"))
        }
        assertEquals("DELETE", server.takeRequest().method)
        server.takeRequest().let {
            assertEquals("POST", it.method)
            assertEquals("a=b", it.body.readUtf8())
        }
        server.takeRequest().let {
            assertEquals("PUT", it.method)
            assertEquals("{\"a\":1}", it.body.readUtf8())
            // startsWith leaves room for a charset parameter added to the content type.
            assertTrue(it.getHeader("Content-Type")!!.startsWith("application/json"))
        }
        // The PATCH's map is form-encoded the same way as the POST's.
        assertEquals("c=d", server.takeRequest().body.readUtf8())
        assertEquals("HEAD", server.takeRequest().method)
    }

    @Test
    fun fullResponseKeepsA304AndItsEtag_errorsCarryTheStatus() {
        // The header name is lowercase here, yet getEtag still finds it below.
        server.enqueue(MockResponse().setResponseCode(304).setHeader("etag", "\"v2\""))
        server.enqueue(MockResponse().setBody("new").setHeader("ETag", "\"v3\""))
        server.enqueue(MockResponse().setResponseCode(404))
        val url = server.url("/f").toString()

        // The If-None-Match header is passed through as given. A 304 is returned as a response,
        // not thrown.
        val notModified = wrapper.doGetFullResponse(url, mapOf("If-None-Match" to "\"v1\""))
        assertTrue(notModified.isNonModified())
        assertEquals("\"v2\"", notModified.getEtag())
        assertEquals("\"v1\"", server.takeRequest().getHeader("If-None-Match"))

        val fresh = wrapper.doGetFullResponse(url, null)
        assertFalse(fresh.isNonModified())
        assertEquals("new" to "\"v3\"", fresh.body to fresh.getEtag())

        // A 404 on the binary GET is thrown as an APConnectionException that keeps the status
        // code.
        val e = assertThrows(APException.APConnectionException::class.java) { wrapper.doGetBinary(url, null) }
        assertEquals(404, e.code)
    }
}
