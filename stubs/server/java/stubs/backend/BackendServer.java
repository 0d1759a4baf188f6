// Stand-in for the app's backend server (the paths of Utils.buildServerUrl, the logos, the media
// the links name and the "sw" token URL), on 127.0.0.1 only, for runs and tests on this machine.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves, from the data folder (system property backend.data, else stubs/server/data under the
 * working directory):
 * <ul>
 * <li>/api/data.php (path 1): data.json as it is;</li>
 * <li>/config.json: the remote config (keys and string values), config.json with ${base} = the
 * server's own address;</li>
 * <li>/api/link.php?id=ID&amp;quality=N&amp;type=T (path 2): row N of ID in links.tsv;</li>
 * <li>/api/report.php?user_id=..&amp;ch_id=.. (path 3): records the report, see {@link #reports()};</li>
 * <li>/api/self.php (path 5): POST type, data, source: the link composed from them;</li>
 * <li>/api/token.php: the "sw" token, for the Basic credentials that links.tsv names;</li>
 * <li>/logos/*, /media/* (master.m3u8 is an HLS master playlist of three variants), see
 * {@link #served()}; /secure/* = /media/* for a link signed with wmsAuthSign by a key of
 * links.tsv; /page/* = pages/* for a request carrying the X-Page-Key header.</li>
 * </ul>
 * The signature header the app sends is accepted and not checked.
 */
public class BackendServer {
    public static final int PORT = Integer.getInteger("backend.port", 8089);
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private static final List<Map<String, String>> REPORTS = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> SERVED = Collections.synchronizedList(new ArrayList<>());
    private static final Pattern SRC = Pattern.compile("src=\"([^\"]+)\"");
    private static BackendServer instance;

    private final Path data = Paths.get(System.getProperty("backend.data", "stubs/server/data"));
    private final Map<String, List<String[]>> links = new LinkedHashMap<>();
    private final Set<String> signKeys = new HashSet<>();
    private final Set<String> basicAuths = new HashSet<>();
    private final AtomicInteger tokens = new AtomicInteger();
    private HttpServer server;

    /** Starts the server once (per class loader); later calls hand back the running one. */
    public static synchronized BackendServer start() throws IOException {
        if (instance == null) {
            BackendServer s = new BackendServer();
            s.load();
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.server.createContext("/api/data.php", s.wrap(s::data));
            s.server.createContext("/config.json", s.wrap(s::config));
            s.server.createContext("/api/link.php", s.wrap(s::link));
            s.server.createContext("/api/report.php", s.wrap(s::report));
            s.server.createContext("/api/self.php", s.wrap(s::self));
            s.server.createContext("/api/token.php", s.wrap(s::token));
            s.server.createContext("/", s.wrap(s::file));
            s.server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.server.start();
            instance = s;
        }
        return instance;
    }

    /** Stops the server, e.g. for a test of the app's connection errors; start() runs it again. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    /** The reports received so far, each as its decoded query (user_id, ch_id, ch_title, quality, message). */
    public static List<Map<String, String>> reports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }

    /** The paths of the logos and media served so far, in order. */
    public static List<String> served() {
        synchronized (SERVED) {
            return new ArrayList<>(SERVED);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in on " + BASE + ", data " + instance.data.toAbsolutePath());
        Thread.currentThread().join();
    }

    private void load() throws IOException {
        for (String line : Files.readAllLines(data.resolve("links.tsv"))) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] row = line.replace("${base}", BASE).split("\t", -1);
            links.computeIfAbsent(row[0], k -> new ArrayList<>()).add(row);
            if ((row[1].equals("hd") || row[1].equals("wms")) && row.length > 6) {
                signKeys.add(row[6]);
            } else if (row[1].equals("sw") && row.length > 8) {
                basicAuths.add(row[8]);
            }
        }
    }

    private interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private HttpHandler wrap(Handler h) {
        return ex -> {
            try {
                h.handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        };
    }

    private void data(HttpExchange ex) throws IOException {
        send(ex, 200, "application/json", Files.readAllBytes(data.resolve("data.json")));
    }

    private void config(HttpExchange ex) throws IOException {
        json(ex, new String(Files.readAllBytes(data.resolve("config.json")), StandardCharsets.UTF_8).replace("${base}", BASE));
    }

    private void link(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        List<String[]> rows = links.get(q.get("id"));
        int index;
        try {
            index = Integer.parseInt(q.get("quality"));
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (rows == null || index < 0 || index >= rows.size()) {
            json(ex, "{\"status\":\"error\",\"message\":\"No link found.\"}");
            return;
        }
        String[] row = rows.get(index);
        StringBuilder keys = new StringBuilder("[");
        for (int i = 6; i < row.length; i++) {
            keys.append(i > 6 ? "," : "").append(quote(row[i]));
        }
        String token = Base64.getEncoder().encodeToString(keys.append("]").toString().getBytes(StandardCharsets.UTF_8));
        json(ex, "{\"status\":\"ok\",\"data\":{\"link\":" + quote(row[2]) + ",\"ua\":" + quote(row[3]) + ",\"ref\":" + quote(row[4])
                + ",\"method\":" + quote(row[1]) + ",\"token\":" + quote(token) + ",\"mhp\":" + Boolean.parseBoolean(row[5])
                + ",\"ip\":" + quote(ip(ex)) + "}}");
    }

    private void report(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        REPORTS.add(q);
        json(ex, "{\"message\":" + quote("Thank you, your report on " + q.getOrDefault("ch_title", "") + " was sent.") + "}");
    }

    private void self(HttpExchange ex) throws IOException {
        Map<String, String> p = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Matcher m = SRC.matcher(p.getOrDefault("data", ""));
        if ("POST".equals(ex.getRequestMethod()) && "src".equals(p.get("type")) && p.containsKey("source") && m.find()) {
            String link = URI.create(p.get("source").split(",")[0]).resolve(m.group(1)).toString();
            json(ex, "{\"status\":\"ok\",\"link\":" + quote(link) + "}");
        } else {
            json(ex, "{\"status\":\"error\",\"link\":\"null\"}");
        }
    }

    private void token(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ") && basicAuths.contains(auth.substring(6))) {
            send(ex, 200, "text/plain", ("?token=sw" + tokens.incrementAndGet()).getBytes(StandardCharsets.UTF_8));
        } else {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stand-in\"");
            send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Path dir = null;
        if (path.startsWith("/logos/") || path.startsWith("/media/")) {
            dir = data.resolve(path.substring(1, 6));
        } else if (path.startsWith("/secure/") && signed(ex)) {
            dir = data.resolve("media");
        } else if (path.startsWith("/page/") && ex.getRequestHeaders().getFirst("X-Page-Key") != null) {
            dir = data.resolve("pages");
        }
        Path f = dir == null ? null : dir.resolve(path.substring(path.indexOf('/', 1) + 1)).normalize();
        if (f == null || !f.startsWith(dir.normalize()) || !Files.isRegularFile(f)) {
            send(ex, path.startsWith("/secure/") || path.startsWith("/page/") ? 403 : 404, "text/plain", new byte[0]);
            return;
        }
        SERVED.add(path);
        String name = f.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".ts") ? "video/mp2t" : "text/html";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    /**
     * A wmsAuthSign link: Base64 of "server_time=T&amp;hash_value=H&amp;validminutes=M", where H is
     * Base64 of the MD5 of client ip + key + T + M, for one of the hd/wms keys of links.tsv.
     */
    private boolean signed(HttpExchange ex) throws Exception {
        String raw = ex.getRequestURI().getRawQuery();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            if (part.startsWith("wmsAuthSign=")) {
                String value = URLDecoder.decode(part.substring(12).replace("+", "%2B"), StandardCharsets.UTF_8);
                Map<String, String> f = new LinkedHashMap<>();
                for (String field : new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = field.split("=", 2);
                    f.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
                for (String key : signKeys) {
                    byte[] md5 = MessageDigest.getInstance("MD5").digest((ip(ex) + key + f.get("server_time") + f.get("validminutes")).getBytes(StandardCharsets.UTF_8));
                    if (Base64.getEncoder().encodeToString(md5).equals(f.get("hash_value"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String ip(HttpExchange ex) {
        return ex.getRemoteAddress().getAddress().getHostAddress();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            if (!part.isEmpty()) {
                String[] kv = part.split("=", 2);
                m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return m;
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
