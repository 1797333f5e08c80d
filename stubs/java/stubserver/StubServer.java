/*
 * Test/launch stand-in for the two servers named in the app's code: the
 * recommended-apps server (apps.example) and the package server
 * (zidian.dict.example). The app keeps its real addresses and reaches this
 * server through the JVM proxy settings (http.proxyHost / http.proxyPort), so
 * requests arrive in proxy form and carry the host they were meant for.
 *
 * A request for http://HOST/PATH is answered from ROOT/HOST/PATH:
 * - a plain file is served whole, or in part for "Range: bytes=a-" / "bytes=a-b";
 * - /appRecommend/list.do answers a slice of ROOT/HOST/appRecommend/apps.json
 *   chosen by the startIndex and limit parameters;
 * - NAME.zip that does not exist but whose directory NAME does is built from
 *   that directory with fixed entry times, so every request gets the same bytes.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    private static final String APP_LIST_PATH = "/appRecommend/list.do";
    private static final String APP_LIST_FILE = "appRecommend/apps.json";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final long ZIP_ENTRY_TIME = 946684800000L; // 2000-01-01, fixed so zips are stable

    private final Path root;
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private ExecutorService executor;
    private boolean proxySet;

    public StubServer(File root) {
        this.root = root.toPath().toAbsolutePath().normalize();
    }

    /** Binds 127.0.0.1 on a free port, starts serving and returns the port. */
    public int start() throws IOException {
        return start(0);
    }

    private int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy settings at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        proxySet = true;
    }

    /** Stops at once, and clears the proxy settings if useAsProxy set them. */
    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        if (proxySet) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxySet = false;
        }
    }

    /** Number of requests served so far. */
    public int requestCount() {
        return requests.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
            }
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            if (host == null || host.isEmpty()) {
                send(exchange, 400, "text/plain", "no host");
                return;
            }
            host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Path hostDir = root.resolve(host).normalize();
            Path file = hostDir.resolve(path.substring(1)).normalize();
            if (List.of(path.split("/")).contains("..") || host.startsWith(".") || !hostDir.getParent().equals(root)
                    || !file.startsWith(hostDir)) {
                send(exchange, 400, "text/plain", "bad path");
                return;
            }
            Path zipDir = Path.of(file.toString().replaceFirst("\\.zip$", ""));
            if (path.equals(APP_LIST_PATH)) {
                serveAppList(exchange, hostDir.resolve(APP_LIST_FILE), uri.getRawQuery());
            } else if (Files.isRegularFile(file)) {
                serveBytes(exchange, Files.readAllBytes(file), contentType(file));
            } else if (path.endsWith(".zip") && Files.isDirectory(zipDir)) {
                serveBytes(exchange, zipDirectory(zipDir), "application/zip");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void serveAppList(HttpExchange exchange, Path file, String query) throws IOException {
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            int start = Math.max(0, intParam(query, "startIndex", 0));
            int limit = Math.max(0, intParam(query, "limit", 10));
            JSONObject doc = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            JSONArray data = doc.getJSONArray("data");
            JSONArray slice = new JSONArray();
            for (int i = start; i < data.length() && i < (long) start + limit; i++) {
                slice.put(data.get(i));
            }
            answer.put("status", doc.get("status"));
            answer.put("data", slice);
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", "bad apps.json: " + e.getMessage());
            return;
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", "bad number: " + e.getMessage());
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString());
    }

    private static int intParam(String query, String name, int fallback) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                if (key.equals(name) && eq >= 0) {
                    return Integer.parseInt(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim());
                }
            }
        }
        return fallback;
    }

    private void serveBytes(HttpExchange exchange, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            send(exchange, 200, type, body, 0, body.length);
            return;
        }
        long first = Long.parseLong(m.group(1));
        long last = m.group(2).isEmpty() ? body.length - 1 : Math.min(Long.parseLong(m.group(2)), body.length - 1);
        if (first >= body.length || first > last) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(exchange, 416, "text/plain", "range not satisfiable");
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + body.length);
        send(exchange, 206, type, body, (int) first, (int) (last - first + 1));
    }

    /** Zips the files under dir (sorted relative names, fixed times) so the bytes never change. */
    private static byte[] zipDirectory(Path dir) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).sorted(Comparator.comparing(file -> entryName(dir, file)))
                    .collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                ZipEntry entry = new ZipEntry(entryName(dir, file));
                entry.setTime(ZIP_ENTRY_TIME);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String entryName(Path dir, Path file) {
        return dir.relativize(file).toString().replace(File.separatorChar, '/');
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        return name.endsWith(".png") ? "image/png"
                : name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".zip") ? "application/zip"
                : "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        send(exchange, status, type, body, 0, body.length);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, int offset, int length)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
        }
        exchange.sendResponseHeaders(status, head || length == 0 ? -1 : length);
        if (!head && length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, offset, length);
            }
        }
    }

    /** Serves args[0] (default stubs/server) on port args[1] (default: a free port). */
    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/server");
        int port = new StubServer(dir).start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Serving " + dir.getAbsolutePath() + " on http://127.0.0.1:" + port
                + " (use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
    }
}
