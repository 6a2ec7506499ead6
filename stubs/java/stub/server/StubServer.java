package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's back-end server, which can't be had here. A small JDK HttpServer that keeps its
 * state in memory, seeded from stubs/data.json, and answers every endpoint the app calls under
 * {@code /api} with {@code {"status":1|0|2,"msg":...,"data":...}} (2: missing or unknown token).
 * Files (seeded under stubs/files/, or uploaded) are served under {@code /files/...}, the paths that
 * the data hands out; the app joins them to {@code Url.IMG_URL}.
 * Each part of the API is one class beside this one, with a static {@code register(StubServer)}.
 * Run on its own: {@code mvn -q compile exec:java} (127.0.0.1, port from -Dstub.port, 8080 by default).
 */
public class StubServer {

    /** A reply with a status other than 1. */
    public static class Fail extends RuntimeException {
        public final int status;

        public Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** The value a handler returns: data with status 1 and a message. */
    public static class Ok {
        final Object data;
        final String msg;

        public Ok(Object data, String msg) {
            this.data = data;
            this.msg = msg;
        }
    }

    public interface Handler {
        /** Returns the reply's data (status 1, msg "操作成功"), an {@link Ok}, or throws {@link Fail}. */
        Object handle(Req req) throws Exception;
    }

    /** One request: its parameters (query, form or multipart) and uploaded files. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        /** The merchant's uid, from the token; null without a valid token. */
        public String uid;

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** A parameter that must be there and not blank. */
        public String need(String name) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) throw new Fail(0, "缺少参数" + name);
            return v.trim();
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Path dataFile;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    /** token -> uid */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** uploaded files: path under /files -> bytes */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** the state, seeded from the data file; handlers synchronize on it */
    public JsonObject db;

    public StubServer(String host, int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        SiteApi.register(this);
        OrderApi.register(this);
        GoodsApi.register(this);
        CommentApi.register(this);
        CenterApi.register(this);
        ElderApi.register(this);
    }

    /** Starts a server on host:port (0: a free port), seeded from stubs/data.json. */
    public static StubServer start(String host, int port) throws IOException {
        StubServer s = new StubServer(host, port, Paths.get(System.getProperty("stub.data", "stubs/data.json")));
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8080"));
        StubServer s = start("127.0.0.1", port);
        System.out.println("stub server on " + s.baseUrl() + " (app: -Dhuiboss.server=" + s.baseUrl() + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seeded state: data reloaded, tokens and uploads dropped. */
    public synchronized void reset() throws IOException {
        synchronized (this) {
            db = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        tokens.clear();
        uploads.clear();
    }

    /** An endpoint under /api that needs a valid token. */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** The handler on an endpoint, for a test to wrap or put back. */
    public Handler handler(String path) {
        return routes.get(path);
    }

    /** An endpoint under /api that works without a token (one is still read when sent). */
    public void openRoute(String path, Handler h) {
        routes.put(path, h);
        open.put(path, true);
    }

    // ---- helpers for the API classes ----

    public JsonArray array(String key) {
        return db.getAsJsonArray(key);
    }

    public static JsonObject find(JsonArray list, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) return o;
        }
        return null;
    }

    /** Page p (from 1) of the list, size items a page. */
    public static JsonArray page(JsonArray all, int p, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(p - 1, 0) * size; i < all.size() && out.size() < size; i++) out.add(all.get(i));
        return out;
    }

    public static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Stores an uploaded file and returns the path the app joins to IMG_URL. */
    public String saveUpload(String name, byte[] data) {
        String path = "/files/up/" + UUID.randomUUID().toString().substring(0, 8) + "_" + name;
        uploads.put(path, data);
        return path;
    }

    // ---- transport ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path);
                return;
            }
            String api = path.startsWith("/api/") ? path.substring(4) : path;
            Req req = new Req();
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
            }
            Handler h = routes.get(api);
            if (h == null) {
                send(ex, 404, "text/plain", ("no such endpoint " + api).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String token = req.param("token");
            req.uid = token == null ? null : tokens.get(token);
            JsonObject reply = new JsonObject();
            if (req.uid == null && !open.containsKey(api)) {
                reply.addProperty("status", 2);
                reply.addProperty("msg", "登录已失效，请重新登录");
                reply.addProperty("data", "");
            } else {
                try {
                    Object out;
                    synchronized (this) {
                        out = h.handle(req);
                    }
                    if (out instanceof byte[]) { // a page
                        send(ex, 200, "text/html; charset=utf-8", (byte[]) out);
                        return;
                    }
                    String msg = "操作成功";
                    if (out instanceof Ok) {
                        msg = ((Ok) out).msg;
                        out = ((Ok) out).data;
                    }
                    reply.addProperty("status", 1);
                    reply.addProperty("msg", msg);
                    reply.add("data", GSON.toJsonTree(out));
                } catch (Fail f) {
                    reply.addProperty("status", f.status);
                    reply.addProperty("msg", f.getMessage());
                    reply.addProperty("data", "");
                }
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data = uploads.get(path);
        if (data == null) {
            Path f = dataFile.toAbsolutePath().getParent().resolve(path.substring(1)).normalize();
            if (f.startsWith(dataFile.toAbsolutePath().getParent().resolve("files")) && Files.isRegularFile(f)) {
                data = Files.readAllBytes(f);
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    /** multipart/form-data: text parts into params, file parts into files. */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, value);
                    req.fileNames.put(name, fileName);
                } else {
                    req.params.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int s = i + name.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
