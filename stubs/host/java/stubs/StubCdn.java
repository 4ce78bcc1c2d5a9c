// Stands in for the CDN that serves the app's remote files (configurations, localizations, layouts, styles,
// pipes endpoints, the JS bundle, media): an HTTPS static file server over the folder stubs/cdn/ on
// localhost:443 (the app builds its CDN URLs from a host name alone) with mockwebserver. It answers the file at the
// request path with an ETag (md5 of the content), 304 to a matching If-None-Match, 404 for a missing file.
// Its certificate for localhost is made by the build (build/resources.sh), and the JVM is started trusting it
// (javax.net.ssl.trustStore in surefire's argLine), so the app's own clients, built at its start, trust it too.
// One server serves the whole JVM, whichever Robolectric sandbox started it.
package stubs;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

public final class StubCdn {
    public static final int PORT = 443;
    public static final String HOST = "localhost";
    public static final File ROOT = new File("stubs/cdn");
    private static final String RUNNING = "stubs.cdn.server";
    private static final char[] PASSWORD = "stubcdn".toCharArray();

    public static synchronized void start() throws Exception {
        if (System.getProperties().get(RUNNING) != null) return;
        // The build makes the key store (target/stub-cdn.p12) and the trust store the JVM is started with.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub-cdn.p12")) { keyStore.load(in, PASSWORD); }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        MockWebServer server = new MockWebServer();
        server.useHttps(context.getSocketFactory(), false);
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
