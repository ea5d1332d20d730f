// Stand-in for the app's data and news servers (https://data-primary.example, data-secondary,
// news-primary, news-secondary), which can't be reached here: a small HTTPS file server on
// 127.0.0.1:443 that answers GET <path> with the file <folder>/<path> of the folder set for the
// request's host, gzipped as the real servers keep them, and 404 when there is none. The JVM
// points the host names at 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts; the server listens on the
// address that file gives) and trusts the key
// android-res.sh makes (-Djavax.net.ssl.trustStore=target/stub-server.p12); the server uses that
// same key store. No app code changes for it.
package stubserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubFileServer {

    private static HttpsServer server;
    private static final Map<String, File> folders = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> gzipped = new ConcurrentHashMap<>();

    /**
     * Starts the server once for the JVM; later calls do nothing.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        String hosts = new String(Files.readAllBytes(new File(System.getProperty("jdk.net.hosts.file")).toPath()));
        server = HttpsServer.create(new InetSocketAddress(hosts.trim().split("\\s+")[0], 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            File folder = folders.get(host);
            File file = folder == null ? null : new File(folder, exchange.getRequestURI().getPath());
            if (file == null || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            if (gzipped.getOrDefault(host, true)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                    gzip.write(body);
                }
                body = bytes.toByteArray();
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * Serves the files of folder, gzipped, for the host; a null folder makes the host answer 404.
     */
    public static void serve(String host, File folder) {
        serve(host, folder, true);
    }

    /**
     * As serve, with gzip false sending the files as they are stored.
     */
    public static void serve(String host, File folder, boolean gzip) {
        if (folder == null) {
            folders.remove(host);
        } else {
            folders.put(host, folder);
        }
        gzipped.put(host, gzip);
    }
}
