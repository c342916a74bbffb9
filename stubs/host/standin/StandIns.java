package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in host: starts the three stand-in services on this machine once per run, from the seed
 * data in stubs/seed.txt: the trace SOAP service (HTTPS 8000), the vendor account service (HTTPS
 * 443) and the update service (HTTP 80). The app's host names reach them through stubs/hosts.
 */
public final class StandIns {
    public static final TraceService trace = new TraceService();
    public static final VendorService vendor = new VendorService();
    public static final UpdateService update = new UpdateService();
    private static boolean started;

    private StandIns() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/seed.txt"), StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                trace.seed(f);
                vendor.seed(f);
                update.seed(f);
            }
            SSLContext ssl = sslContext();
            HttpsServer soap = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
            soap.setHttpsConfigurator(new HttpsConfigurator(ssl));
            soap.createContext("/", trace::handle);
            soap.setExecutor(Executors.newCachedThreadPool());
            soap.start();
            HttpsServer account = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            account.setHttpsConfigurator(new HttpsConfigurator(ssl));
            account.createContext("/", vendor::handle);
            account.createContext("/MISService/", update::handle);
            account.createContext("/UpgradeService/", update::handle);
            account.setExecutor(Executors.newCachedThreadPool());
            account.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in services cannot start", e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stubs/keystore.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The query string's parameters, decoded.
     */
    static List<String[]> query(HttpExchange exchange) {
        List<String[]> params = new ArrayList<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.add(new String[]{decode(key), decode(value)});
            }
        }
        return params;
    }

    static String param(List<String[]> params, String name) {
        for (String[] p : params) {
            if (p[0].equals(name)) {
                return p[1];
            }
        }
        return null;
    }

    private static String decode(String s) {
        return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
