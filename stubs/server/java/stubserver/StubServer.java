package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every server the app reads: its own wallpaper server (images.example and the other
 * .example hosts), the photo-sharing service's REST API, tag pages and photo files, the 500px API and
 * image host, and the Pixabay API and image hosts. One HTTP server on 127.0.0.1:80 and one HTTPS
 * server on 127.0.0.1:443 answer all of them, routed by the request's Host header; the JVM reaches
 * them through the hosts file stubs/server/hosts (-Djdk.net.hosts.file) and trusts the certificate
 * made by stubs/server/tls.sh (-Djavax.net.ssl.trustStore), so the app keeps its real URLs.
 *
 * Every answer is computed from the data set in stubs/server/data by the request's own parameters.
 *
 * System properties: stub.dataDir (default stubs/server/data) and stub.serverKeystore (default
 * target/stub-tls/server.p12, password "changeit").
 */
public class StubServer {
    /** A string literal is interned JVM-wide, so class loaders that each load this class share it. */
    private static final String LOCK = "stubserver.StubServer.lock";
    private static final String RUNNING = "stubserver.running";

    private final FlickrStub mFlickr;
    private final PhotoSitesStub mPhotoSites;
    private final WallServerStub mWallServer;

    private StubServer(String dataDir) throws IOException {
        mFlickr = new FlickrStub(readJson(dataDir, "flickr.json"));
        mPhotoSites = new PhotoSitesStub(readJson(dataDir, "500px.json"), readJson(dataDir, "pixabay.json"));
        mWallServer = new WallServerStub(readJson(dataDir, "wallpapers.json"));
    }

    /**
     * Starts both servers once per JVM; later calls (from any class loader) return at once. The
     * server threads are daemon threads, so they never keep the JVM alive.
     */
    public static void start() {
        synchronized (LOCK) {
            if (System.getProperty(RUNNING) != null) return;
            final Exception[] error = new Exception[1];
            // Threads inherit the daemon flag of the thread that creates them, and the servers'
            // dispatcher threads are created by start(): start them from a daemon thread.
            Thread starter = new Thread(() -> {
                try {
                    startServers();
                } catch (Exception e) {
                    error[0] = e;
                }
            }, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
            if (error[0] != null) throw new IllegalStateException("stub server did not start", error[0]);
            System.setProperty(RUNNING, "true");
        }
    }

    private static void startServers() throws Exception {
        StubServer stub = new StubServer(System.getProperty("stub.dataDir", "stubs/server/data"));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.serverKeystore", "target/stub-tls/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        // Conscrypt, as inside Robolectric the JDK's own TLS provider fails once Conscrypt is first.
        SSLContext tls = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", stub::handle);
        https.setExecutor(executor);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", stub::handle);
        http.setExecutor(executor);
        https.start();
        http.start();
    }

    private static JsonElement readJson(String dir, String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dir, name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    /** Routes by host; each stand-in answers null for a path it doesn't serve, which gives a 404. */
    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (!"GET".equals(exchange.getRequestMethod())) {
                response = Response.text(405, "Method not allowed");
            } else if (host.endsWith(".example")) {
                response = mWallServer.handle(path);
            } else if (host.endsWith("flickr.com")) {
                response = mFlickr.handle(host, path, query);
            } else if (host.endsWith("500px.com") || host.endsWith("500px.org")
                    || host.endsWith("pixabay.com")) {
                response = mPhotoSites.handle(host, path, query);
            } else {
                response = null;
            }
            if (response == null) response = Response.text(404, "Not found");
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.text(500, "Internal error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", response.mType);
        exchange.sendResponseHeaders(response.mCode, response.mBody.length == 0 ? -1 : response.mBody.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.mBody);
        }
    }

    /** Decoded query parameters; a name may repeat (image_size[]=20&image_size[]=21). */
    static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return result;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            result.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return result;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The first value of a parameter, or def when it is missing. */
    static String param(Map<String, List<String>> query, String name, String def) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? def : values.get(0);
    }

    /** An integer parameter; def when missing or not a number. */
    static int intParam(Map<String, List<String>> query, String name, int def) {
        try {
            return Integer.parseInt(param(query, name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** One answer: status, content type and body. */
    static class Response {
        final int mCode;
        final String mType;
        final byte[] mBody;

        Response(int code, String type, byte[] body) {
            mCode = code;
            mType = type;
            mBody = body;
        }

        static Response json(int code, Object json) {
            return new Response(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Response text(int code, String text) {
            return new Response(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response html(String html) {
            return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * An image of the given size drawn from the seed: a diagonal gradient between two colours
         * taken from the seed's hash, so every photo looks different. The format follows the file
         * name (jpg, png or gif).
         */
        static Response image(String seed, int width, int height, String fileName) throws IOException {
            String format = fileName.endsWith(".png") ? "png" : fileName.endsWith(".gif") ? "gif" : "jpeg";
            int hash = seed.hashCode();
            float hue = ((hash >>> 8) % 360) / 360f;
            Color from = Color.getHSBColor(hue, 0.55f + (hash & 0x1f) / 100f, 0.85f);
            Color to = Color.getHSBColor((hue + 0.12f + ((hash >>> 5) & 0x1f) / 200f) % 1f, 0.7f, 0.35f);
            BufferedImage img = new BufferedImage(Math.max(1, width), Math.max(1, height),
                    "png".equals(format) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setPaint(new GradientPaint(0, 0, from, width, height, to));
            g.fillRect(0, 0, width, height);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return new Response(200, "image/" + format, out.toByteArray());
        }
    }

    /** A size scaled so that its longest side is at most maxSide (never enlarged). */
    static int[] fit(int width, int height, int maxSide) {
        double scale = Math.min(1.0, maxSide / (double) Math.max(width, height));
        return new int[]{Math.max(1, (int) Math.round(width * scale)), Math.max(1, (int) Math.round(height * scale))};
    }
}
