// Stands in for the CDN that serves the app's remote files (configurations, localizations, layouts, styles,
// pipes endpoints, the JS bundle, media): an HTTPS static file server over the folder stubs/cdn/ on
// localhost:8443 (mockwebserver with an okhttp-tls certificate for localhost). It answers the file at the
// request path with an ETag (md5 of the content), 304 to a matching If-None-Match, 404 for a missing file.
// start() makes the JVM trust its certificate (default trust store and default SSL context) before any client
// is built; one server serves the whole JVM, whichever Robolectric sandbox started it.
package stubs;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import javax.net.ssl.SSLContext;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import okio.ByteString;

public final class StubCdn {
    public static final int PORT = 8443;
    public static final String HOST = "localhost:" + PORT;
    public static final File ROOT = new File("stubs/cdn");
    private static final String RUNNING = "stubs.cdn.server";

    public static synchronized void start() throws Exception {
        if (System.getProperties().get(RUNNING) != null) return;
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("stub-cdn", certificate.certificate());
        File trustFile = File.createTempFile("stub-cdn", ".p12");
        trustFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustFile)) { trustStore.store(out, "stubcdn".toCharArray()); }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubcdn");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext.setDefault(new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build().sslContext());

        MockWebServer server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) { return serve(request); }
        });
        server.start(InetAddress.getByName("localhost"), PORT);
        System.getProperties().put(RUNNING, server);
    }

    public static synchronized void stop() throws IOException {
        Closeable server = (Closeable) System.getProperties().remove(RUNNING);
        if (server != null) server.close();
    }

    static MockResponse serve(RecordedRequest request) {
        File file = new File(ROOT, String.join("/", request.getRequestUrl().pathSegments()));
        MockResponse response = new MockResponse().setResponseCode(404);
        try {
            if (file.isFile()) {
                byte[] content = Files.readAllBytes(file.toPath());
                String etag = "\"" + ByteString.of(content).md5().hex() + "\"";
                response = etag.equals(request.getHeader("If-None-Match"))
                        ? new MockResponse().setResponseCode(304).setHeader("ETag", etag)
                        : new MockResponse().setHeader("ETag", etag).setBody(new Buffer().write(content));
            }
        } catch (IOException e) {
            response = new MockResponse().setResponseCode(500);
        }
        System.out.println("CDN " + response.getStatus() + " " + request.getPath());
        return response;
    }
}
