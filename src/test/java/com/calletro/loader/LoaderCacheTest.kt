/*
 * Drives LoaderCache.default against a local server queued with a 200 that carries an ETag,
 * followed by a 304. The test checks each FetchResult and the headers that were sent. Storage and
 * ConnectionManager are set up before the first fetch.
 */
package com.calletro.loader

import android.app.Application
import com.calletro.storage.LocalStorage
import com.calletro.storage.SharedPreferencesRepository
import com.calletro.util.AppContext
import com.calletro.util.server.ConnectionManager
import com.calletro.util.server.OkHttpWrapper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The data cache: a 200 is stored with its ETag; after a new start the ETag is sent and a 304 serves the cache. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoaderCacheTest {
    @get:Rule
    val server = MockWebServer()

    @Test
    fun a200IsStored_aNewStartRevalidatesAndA304ServesTheCache() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.set(app)
        LocalStorage.init(SharedPreferencesRepository(app))
        ConnectionManager.init(OkHttpWrapper(), null)
        server.enqueue(MockResponse().setBody("{\"v\":1}").setHeader("ETag", "\"e1\""))
        server.enqueue(MockResponse().setResponseCode(304))
        val url = server.url("/layout.json").toString()
        val cache = LoaderCache.default

        // The first fetch goes to the network: the body and ETag come back, with the flag false.
        assertEquals(LoaderCache.FetchResult("{\"v\":1}", "\"e1\"", false), cache.fetch(url, url))
        // The second fetch returns the same body and ETag with the flag true. The server count
        // stays at 1, so no request went out.
        assertEquals(LoaderCache.FetchResult("{\"v\":1}", "\"e1\"", true), cache.fetch(url, url))
        assertEquals(1, server.requestCount)

        // initialize acts as a new start. The next fetch goes to the server with the stored ETag,
        // receives the 304, and returns the stored body and ETag with the flag true.
        cache.initialize()
        assertEquals(LoaderCache.FetchResult("{\"v\":1}", "\"e1\"", true), cache.fetch(url, url))
        // Skips the first, unconditional request, so the next takeRequest returns the
        // revalidation.
        server.takeRequest()
        assertEquals("\"e1\"", server.takeRequest().getHeader("If-None-Match"))
    }
}
