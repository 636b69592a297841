package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

/**
 * The stand-ins for the hosts the app calls (README "Stand-in servers"). stubs/hosts points every
 * host name at 127.0.0.1 (-Djdk.net.hosts.file); one server listens on 127.0.0.1:443 (HTTPS and wss,
 * with the certificate of the keystore that pom.xml's keytool step writes and that the JVM trusts
 * through -Djavax.net.ssl.trustStore), one on 127.0.0.1:80 (plain http). Both hand each request to the
 * first {@link StandIn} that serves its Host header and path, else answer 404.
 *
 * <p>As a JUnit rule ({@code @Rule public final StandIns standIns = new StandIns();}) they run for each
 * test and stop after it, also when it fails; elsewhere {@code try (StandIns s = StandIns.start()) {…}}.
 */
public final class StandIns extends ExternalResource implements AutoCloseable {

    private MockWebServer https;
    private MockWebServer http;

    /** The stand-ins, one per service; a new set (empty in-memory state) each start. */
    private static List<StandIn> standIns() {
        return List.of(
                new LicenceServer(),
                new SongFiles(),
                new SongService(),
                new OperateCodeService(),
                new LyricService(),
                new ScoreFiles(),
                new AppUpdates());
    }

    public static StandIns start() throws IOException {
        StandIns servers = new StandIns();
        servers.before();
        return servers;
    }

    @Override
    protected void before() throws IOException {
        Dispatcher dispatcher = new ByHost(standIns());
        try {
            https = listen(443, dispatcher, sslContext());
            http = listen(80, dispatcher, null);
        } catch (IOException | RuntimeException e) {
            close();
            throw e;
        }
    }

    /** A server on 127.0.0.1:{@code port}. */
    private static MockWebServer listen(int port, Dispatcher dispatcher, SSLContext tls) throws IOException {
        MockWebServer server = new MockWebServer();
        if (tls != null) {
            server.setProtocols(List.of(Protocol.HTTP_1_1)); // a Host header on every request; wss needs 1.1
            server.useHttps(tls.getSocketFactory(), false);
        }
        server.setDispatcher(dispatcher);
        server.start(InetAddress.getByAddress("localhost", new byte[] {127, 0, 0, 1}), port);
        return server;
    }

    @Override
    protected void after() {
        close();
    }

    @Override
    public void close() {
        for (MockWebServer server : new MockWebServer[] {http, https}) {
            if (server == null) continue;
            try {
                server.shutdown();
            } catch (IOException ignored) {
                // already stopped
            }
        }
        http = null;
        https = null;
    }

    /** The server side of the certificate the JVM trusts: the same keystore (target/standin.p12). */
    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "");
        if (path == null) {
            throw new IOException("-Djavax.net.ssl.trustStore is not set (surefire argLine in pom.xml)");
        }
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keyStore = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
            keyStore.load(in, password.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("stand-in keystore " + path, e);
        }
    }

    /** Sends each request to the first stand-in for its host that answers it. */
    private static final class ByHost extends Dispatcher {
        private final List<StandIn> standIns;

        ByHost(List<StandIn> standIns) {
            this.standIns = standIns;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String host = StandIn.host(request);
            for (StandIn standIn : standIns) {
                if (!standIn.hosts().contains(host)) continue;
                MockResponse answer = standIn.answer(request);
                if (answer != null) return answer;
            }
            return new MockResponse().setResponseCode(404)
                    .setBody("no stand-in for " + host + request.getPath());
        }
    }
}
