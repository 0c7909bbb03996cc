// Stand-in for the app's back-end server: a small HTTP server (JDK com.sun.net.httpserver) that
// answers the app's form POSTs with JSON computed by Directory from stubs/backend/data.json, and
// serves the plain HTML pages (/terms, /privacy, /licenses, /help) and the placeholder images
// (/img/<name>.png) the data refers to.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

public final class BackendServer {
    /** The port src/main/assets/configuration.json points at. */
    private static final int DEFAULT_PORT = 18888;
    private static final String SIGNATURE = "eu.tordario.ote11888 back-end stand-in";
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();
    private static final Map<String, String[]> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("/terms", new String[] {"Όροι χρήσης", "Οι όροι χρήσης της υπηρεσίας 11888."});
        PAGES.put("/privacy", new String[] {"Προστασία προσωπικών δεδομένων", "Πώς χειριζόμαστε τα στοιχεία σας."});
        PAGES.put("/licenses", new String[] {"Άδειες ανοιχτού λογισμικού", "Οι βιβλιοθήκες που χρησιμοποιεί η εφαρμογή."});
        PAGES.put("/help", new String[] {"Βοήθεια", "Αναζητήστε πρόσωπα, επιχειρήσεις και αριθμούς τηλεφώνου."});
    }

    private final HttpServer server; // null when attached to a server started by another class loader
    private final ExecutorService executor;
    private final int port;
    private final String prefix;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private BackendServer(HttpServer server, ExecutorService executor, int port) {
        this.server = server;
        this.executor = executor;
        this.port = port;
        this.prefix = configuredPrefix();
    }

    /** The port setting: system property backend.port, else 18888. */
    private static int configuredPort() {
        return Integer.getInteger("backend.port", DEFAULT_PORT);
    }

    /** Starts the server on the configured port (see {@link #configuredPort()}). */
    public static BackendServer start() {
        return start(configuredPort());
    }

    /**
     * Starts the server on localhost:port. When it is already running on that port, the running one
     * is returned.
     */
    public static synchronized BackendServer start(int port) {
        BackendServer running = RUNNING.get(port);
        if (running != null)
            return running;
        Directory.get(); // fail early on missing data
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            if (isStandIn(port)) { // e.g. started from another class loader in this JVM
                BackendServer attached = new BackendServer(null, null, port);
                RUNNING.put(port, attached);
                return attached;
            }
            throw new UncheckedIOException("port " + port + " is in use", e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        BackendServer backend = new BackendServer(http, executor, port);
        http.createContext("/", backend::handle);
        http.setExecutor(executor);
        http.start();
        RUNNING.put(backend.port, backend);
        return backend;
    }

    /** Stops the server (an instance attached to another loader's server only forgets it). */
    public void stop() {
        synchronized (BackendServer.class) {
            RUNNING.remove(port, this);
        }
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    /** http://localhost:port, the root the app's configured URLs start with. */
    public String getBaseUrl() {
        return "http://localhost:" + port;
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : configuredPort());
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("back-end stand-in listening on " + backend.getBaseUrl());
        new CountDownLatch(1).await();
    }

    // - - - requests - - -

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/"))
                image(exchange, path.substring(5));
            else if (PAGES.containsKey(path))
                page(exchange, PAGES.get(path));
            else if (path.equals("/ping"))
                send(exchange, 200, new JSONObject().put("success", true).put("server", SIGNATURE));
            else {
                JSONObject reply = Directory.get().answer(path, params(exchange), getBaseUrl() + "/img/");
                if (reply == null)
                    send(exchange, 404, new JSONObject().put("success", false).put("error", "no such endpoint " + path));
                else
                    send(exchange, 200, reply);
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, error(e));
        } catch (Exception e) {
            send(exchange, 500, error(e));
        } finally {
            exchange.close();
        }
    }

    /** The form-body parameters (UTF-8), names without the configured prefix. */
    private Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!prefix.isEmpty() && name.startsWith(prefix))
                name = name.substring(prefix.length());
            params.put(name, value);
        }
        return params;
    }

    private static JSONObject error(Exception e) {
        JSONObject o = new JSONObject();
        try {
            o.put("success", false).put("error", String.valueOf(e.getMessage()));
        } catch (Exception ignored) {
            // put with plain strings does not fail
        }
        return o;
    }

    private static void send(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static void page(HttpExchange exchange, String[] page) throws IOException {
        String html = "<!DOCTYPE html><html lang=\"el\"><head><meta charset=\"utf-8\"><title>" + page[0]
                + "</title></head><body><h1>" + page[0] + "</h1><p>" + page[1] + "</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        if (!Directory.get().hasImage(name)) {
            send(exchange, 404, "text/plain; charset=utf-8", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] png = images.computeIfAbsent(name, BackendServer::placeholder);
        send(exchange, 200, "image/png", png);
    }

    /** A solid-colour picture with one solid circle; photos are 320x240, logos 96x96. */
    private static byte[] placeholder(String name) {
        boolean photo = name.startsWith("photo");
        int w = photo ? 320 : 96, h = photo ? 240 : 96, r = Math.min(w, h) / 3;
        int background = 0x404040 | (name.hashCode() & 0xbfbfbf);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(background));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(~background & 0xffffff));
        g.fillOval(w / 2 - r, h / 2 - r, 2 * r, 2 * r);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    // - - - settings - - -

    /** Whether a stand-in (of this or another class loader) answers on the port. */
    private static boolean isStandIn(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/ping").openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(SIGNATURE);
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** The app's configured "prefix", else none. */
    private static String configuredPrefix() {
        Path config = Directory.find(Paths.get("src", "main", "assets", "configuration.json"));
        try {
            return config == null ? "" : new JSONObject(new String(Files.readAllBytes(config), StandardCharsets.UTF_8)).optString("prefix");
        } catch (Exception e) {
            return "";
        }
    }
}
