/*
 * Routes the audience-event POST through a local HTTPS server that poses as the event host. The
 * test then checks the request line, the JSON body and the thread the request ran on, and finally
 * that a server error reaches the observable as a connection exception. The component's
 * signed-client provider is swapped for one aimed at the local server and restored in finally,
 * since ComponentProvider hands out one shared component.
 */
package com.calletro.audience

import android.app.Application
import com.calletro.di.component.ComponentProvider
import com.calletro.di.component.DaggerApplicationComponent
import com.calletro.util.AppContext
import com.calletro.util.AppData
import com.calletro.util.exception.APException
import com.calletro.util.server.OkHttpWrapper
import com.google.gson.JsonParser
import java.net.InetSocketAddress
import java.net.Proxy
import javax.inject.Provider
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** reportAppPresented posts its event batch through the signed client; errors reach the observer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudienceHelperTest {
    @get:Rule
    val server = MockWebServer()

    @Test
    fun theBatchArrivesAsJson_aServerErrorReachesTheObserver() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.set(app)
        AppData.loadProperties(app)
        // The event host is reached through the local server, as its HTTPS proxy holding a certificate for that host.
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName(HttpUrl.get(AudienceHelper.EVENT_URL).host()).build()
        // With the second argument true, the server acts as a tunnelling proxy: it answers CONNECT
        // first and only then starts TLS. That is why the first queued response uses
        // UPGRADE_TO_SSL_AT_END.
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        // The client trusts only this freshly made certificate, which names the event host, so the
        // TLS handshake succeeds only for that host name.
        val trust = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build()
        val postThreads = mutableListOf<Thread>()
        val component = ComponentProvider.getInstance().applicationComponent as DaggerApplicationComponent
        val signedProvider = component.calletro2ClientProvider
        // Built from the real signed client, so its existing interceptors, cache and listener stay
        // in place. The added interceptor records the thread each call runs on.
        val viaServer = signedProvider.get().client.newBuilder()
                .proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress(server.hostName, server.port)))
                .sslSocketFactory(trust.sslSocketFactory(), trust.trustManager())
                .addInterceptor { postThreads.add(Thread.currentThread()); it.proceed(it.request()) }.build()
        // Code that obtains the signed client through the component's provider now gets the
        // proxied client.
        component.calletro2ClientProvider = Provider { OkHttpWrapper(viaServer) }
        try {
            // The three responses are used in order: the tunnel reply to CONNECT, "ok" for the
            // batch POST, and 500 for the second call further down.
            server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END))
            server.enqueue(MockResponse().setBody("ok"))
            server.enqueue(MockResponse().setResponseCode(500))

            AudienceHelper().reportAppPresented(app)
            // The first recorded request is the tunnel setup, not the POST.
            assertEquals("CONNECT", server.takeRequest().method)
            val post = server.takeRequest()
            // substringBeforeLast strips the HTTP version from the request line, leaving only the
            // method and path to check.
            assertEquals("POST /events/v1/", post.requestLine.substringBeforeLast(" "))
            assertTrue(post.getHeader("Content-Type")!!.startsWith("application/json"))
            // The body is an object whose events array holds the batch. Its first entry must carry
            // the presented event's name and the app family read from the loaded properties.
            val event = JsonParser.parseString(post.body.readUtf8()).asJsonObject.getAsJsonArray("events")[0].asJsonObject
            assertEquals(AudienceHelper.APP_PRESENTED, event["event_name"].asString)
            assertEquals(AppData.getProperty("appFamilyId"), event["app_family"].asString)
            // The interceptor ran on a thread other than the test thread, so the POST is made in
            // the background; takeRequest waited for it to arrive.
            assertTrue(postThreads[0] != Thread.currentThread())

            // The queued 500 comes back as an error notification. materialize turns it into a
            // value, so toBlocking().first() returns it instead of throwing.
            val error = AudienceHelper().createAppPresentedObservable(app).materialize().toBlocking().first()
            assertTrue(error.throwable is APException.APConnectionException)
        } finally {
            // Restores the original provider even when an assertion fails, so other tests see the
            // real signed client.
            component.calletro2ClientProvider = signedProvider
        }
    }
}
