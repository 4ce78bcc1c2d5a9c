/*
 * Builds the application component as the app does and checks that ConnectionManager hands out the
 * very same client objects. It then sends one admin-host GET through each client via a local HTTP
 * proxy. The request from the signed client must carry an api[sig] value equal to HashUtils.md5
 * over the key, the URL before the signature and the key again; the request from the general
 * client must carry none.
 */
package com.calletro.di.component

import android.app.Application
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.util.server.ConnectionManager
import com.calletro.util.server.OkHttpWrapper
import hashing.HashUtils
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** ConnectionManager holds the graph's clients once ComponentProvider has run; only the signed client signs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkGraphTest {
    @get:Rule
    val server = MockWebServer()

    @Test
    fun connectionManagerGetsTheGraphsClients_theSignedOneSignsAdminRequests() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.set(app)
        AppData.loadProperties(app)
        val component = ComponentProvider.getInstance().applicationComponent
        // assertSame, not equals: ConnectionManager must hold the component's own instances, not
        // clients built separately.
        assertSame(component.calletro2Client, ConnectionManager.getCalletro2HttpClient())
        assertSame(component.generalHttpClient, ConnectionManager.getGeneralClient())

        // The admin host is reached through the local server acting as its HTTP proxy.
        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress(server.hostName, server.port))
        // newBuilder keeps the original's interceptors, cache and listener, so each copy behaves
        // like its original; only the proxy changes.
        fun viaLocalServer(wrapper: OkHttpWrapper) = OkHttpWrapper(wrapper.client.newBuilder().proxy(proxy).build())
        server.enqueue(MockResponse().setBody("signed"))
        server.enqueue(MockResponse().setBody("plain"))
        // Plain HTTP through an HTTP proxy puts the full URL in the request line, so the server
        // records the admin host's URL with its query.
        val url = "http://admin.platform.example/feed?id=1"
        assertEquals("signed", viaLocalServer(component.calletro2Client).doGet(url, null))
        assertEquals("plain", viaLocalServer(component.generalHttpClient).doGet(url, null))

        // The second field of the request line is the absolute URL the signed client actually
        // sent.
        val signedUrl = server.takeRequest().requestLine.split(" ")[1]
        val key = AppData.getProperty("apiPrivateKey")
        // The expected value hashes the key, then the sent URL cut just before "&api%5Bsig%5D=",
        // then the key again. The cut works only because the signature follows the other query
        // parameters.
        val expected = HashUtils.md5(key + signedUrl.substringBefore("&api%5Bsig%5D=") + key)
        assertEquals(expected, HttpUrl.get(signedUrl).queryParameter("api[sig]"))
        // The signed request also carries api[os_type] with the value android.
        assertEquals("android", HttpUrl.get(signedUrl).queryParameter("api[os_type]"))
        // The general client's request goes out with no signature parameter.
        assertNull(HttpUrl.get(server.takeRequest().requestLine.split(" ")[1]).queryParameter("api[sig]"))
    }
}
