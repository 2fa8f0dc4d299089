// Stand-in for the app's backend servers (school-bus cloud, sync API, crisis API, employee attendance, seating chart,
// events, app versions, Google Directions): one HTTP server on 127.0.0.1 for all of them, answering by path.
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.Store.*;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

/**
 * An endpoint is known by the last two segments of its path ("Controller/action"), whatever leading segments the app's
 * base URLs add. Business outcomes: HTTP 200 {"ReaxiumResponse": {"code" (0 = success), "message", "object": [...]}}.
 * Seed: -Dstubserver.seed=<file>, else seed.json on the classpath, else stubs/server/seed.json. GET
 * /__standin__/store/<collection> (e.g. accesses, trips, identifications) shows the store to tests.
 */
public final class StubServer {
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store;
    private final CloudApi cloud;
    private final CrisisApi crisis;

    /** A business outcome other than success: code 1 error, 2 not found, 3 refused. */
    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) { super(message); this.code = code; }
    }

    static Fail fail(int code, String message) { return new Fail(code, message); }

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        cloud = new CloudApi(store);
        crisis = new CrisisApi(store);
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with a fresh store from the seed. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http, new Store(JsonParser.parseString(readSeed()).getAsJsonObject()));
        server.store.url = server.url();
        http.createContext("/", server::handle);
        http.setExecutor(server.pool);
        http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs the server on the given port (default 8089) until the process ends. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server on " + server.url());
        Thread.currentThread().join();
    }

    private static String readSeed() throws IOException {
        String file = System.getProperty("stubserver.seed");
        if (file != null) return Files.readString(Path.of(file));
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            if (in != null) return new String(in.readAllBytes(), UTF_8);
        }
        for (String candidate : new String[]{"stubs/server/seed.json", "seed.json"}) {
            if (Files.exists(Path.of(candidate))) return Files.readString(Path.of(candidate));
        }
        throw new FileNotFoundException("seed.json (set -Dstubserver.seed=<file>)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", "");
            int q = raw.indexOf('?');
            String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.endsWith("/directions/json")) {
                send(ex, 200, JSON, Directions.answer(q < 0 ? "" : raw.substring(q + 1)).toString().getBytes(UTF_8));
                return;
            }
            synchronized (store) {
                route(ex, path, body);
            }
        } catch (Fail f) {
            send(ex, 200, JSON, envelope(f.code, f.getMessage(), new JsonArray()));
        } catch (RuntimeException e) {
            send(ex, 200, JSON, envelope(1, "Bad request: " + e.getMessage(), new JsonArray()));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, byte[] body) throws IOException {
        for (String dir : new String[]{"/downloads/", "/user_images/"}) {
            if (!path.contains(dir)) continue;
            byte[] file = store.files.get(path.substring(path.indexOf(dir) + 1));
            send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            return;
        }
        if (path.startsWith("/__standin__/store/")) {
            JsonElement e = store.db.get(path.substring(19));
            send(ex, e == null ? 404 : 200, JSON, String.valueOf(e).getBytes(UTF_8));
            return;
        }
        String[] seg = path.split("/");
        String key = seg.length < 3 ? path : seg[seg.length - 2] + "/" + seg[seg.length - 1];
        if (key.equals("Users/uploadAPictureFromDevice")) {
            upload(ex, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), body);
            return;
        }
        String text = new String(body, UTF_8).trim(); // JSON whatever the Content-Type (the sync download says form-urlencoded)
        JsonObject params = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        if (params.has("ReaxiumParameters")) params = params.getAsJsonObject("ReaxiumParameters");
        if (key.equals("SynchronizationContentBuilderV2/getAllContentDataByDevice")) {
            sync(ex, in(params, "SynchronizationContentBuilder"));
            return;
        }
        cloud.message = "Success";
        JsonArray out = cloud.handle(key, params);
        if (out == null) out = crisis.handle(key, params);
        if (out == null) send(ex, 404, JSON, envelope(2, "Unknown service " + path, new JsonArray()));
        else send(ex, 200, JSON, envelope(0, cloud.message, out));
    }

    /** The device's data as a SQL file attachment (the app needs "attachment" in Content-Disposition); keeps the push token. */
    private void sync(HttpExchange ex, JsonObject b) throws IOException {
        JsonObject device = store.byId("devices", l(b, "deviceId"));
        if (device == null) throw fail(2, "Device not found in system");
        put(device, false, "push_token", s(b, "deviceToken"), "last_sync", now());
        String name = "sync_" + l(device, "id") + "_" + fmt("yyyyMMddHHmmss", System.currentTimeMillis()) + ".sql";
        ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + name + "\"");
        send(ex, 200, "application/sql; charset=utf-8", SyncScript.build(store, device).getBytes(UTF_8));
    }

    /** Multipart picture (parts user_id, user_photo); failures are non-2xx, the only thing loopj's handler tells apart. */
    private void upload(HttpExchange ex, String contentType, byte[] body) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        for (String part : boundary.find() ? new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary.group(1))) : new String[0]) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            String data = part.substring(head + 4);
            parts.put(name.group(1), (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(ISO_8859_1));
        }
        try {
            if (!parts.containsKey("user_photo") || !parts.containsKey("user_id")) throw fail(3, "user_id and user_photo are required");
            JsonArray user = cloud.photo(Long.parseLong(new String(parts.get("user_id"), UTF_8).trim()), parts.get("user_photo"));
            send(ex, 200, JSON, envelope(0, "Picture saved", user));
        } catch (Fail f) {
            send(ex, f.code == 2 ? 404 : 400, JSON, envelope(f.code, f.getMessage(), new JsonArray()));
        }
    }

    private static byte[] envelope(int code, String message, JsonArray object) {
        return obj("ReaxiumResponse", obj("code", code, "message", message, "object", object)).toString().getBytes(UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }
}
