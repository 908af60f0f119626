package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST backend (not available here): a small working server on 127.0.0.1
 * with in-memory state, built on the JDK's HTTP server and Gson.
 * <ul>
 * <li>POST to any API path (shared/endpoints.md): the body is the client's JSON map (raw, or as a
 * form field); its "params" value is Base64 of the bytes made by the InnoSecureUtils stand-in
 * (the UTF-8 JSON text) and is decoded and merged with the plain keys. The answer is the envelope
 * {code, detail, data, time}: code 0 and a data object on success, an error code otherwise.</li>
 * <li>POST /im/connect, /im/send, /im/pull: the IM inbox that the io.rong stand-in talks to
 * (plain JSON, see {@link Im}).</li>
 * <li>PUT of an object (what the OSS client sends after getUploadToken) keeps the bytes; GET
 * serves them back; GET /static/NAME.png serves a plain placeholder image, /static/date.mp4 a short plain
 * video (the pre-recorded date of {@link Calls}).</li>
 * <li>POST /stub/sms_code {"telephone"} and /stub/fcm_token {"user_id"}: {@link #smsCode} and
 * {@link #fcmToken} for tests whose class loader did not start this server ({@link #remote}).</li>
 * </ul>
 * Start it with {@link #start(int)} or the main method (port from the first argument, default
 * 18089).
 */
public final class BackendServer {

    interface Handler {
        JsonElement handle(Req r);
    }

    final JsonObject data;
    final Accounts accounts;
    final Wallet wallet;
    final Discover discover;
    final Groups groups;
    final VoiceRooms rooms;
    final NightClub club;
    final Calls calls;
    final Uploads uploads;
    final Im im;
    final Rtc rtc = new Rtc();

    private final Map<String, Handler> routes = new HashMap<>();
    HttpServer server;
    private ExecutorService executor;
    private String baseUrl;
    boolean remote;

    private BackendServer() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubs/backend/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        accounts = new Accounts(this);
        wallet = new Wallet(this);
        discover = new Discover(this);
        groups = new Groups(this);
        rooms = new VoiceRooms(this);
        club = new NightClub(this);
        calls = new Calls(this);
        uploads = new Uploads(this);
        im = new Im(this);
        accounts.routes(routes);
        wallet.routes(routes);
        discover.routes(routes);
        groups.routes(routes);
        rooms.routes(routes);
        club.routes(routes);
        calls.routes(routes);
        uploads.routes(routes);
        accounts.seed();
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.executor = Executors.newFixedThreadPool(8);
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::serve);
        s.server.start();
        s.baseUrl = "http://127.0.0.1:" + s.server.getAddress().getPort();
        return s;
    }

    public void stop() {
        if (remote) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    int port() {
        return server.getAddress().getPort();
    }

    /**
     * Stand-in only, for tests: the server already running at this address (started by another
     * class loader of the same JVM, as each Robolectric sandbox is), reached through its /stub/ paths.
     */
    public static BackendServer remote(String baseUrl) {
        BackendServer s = new BackendServer();
        s.baseUrl = baseUrl.replaceAll("/+$", "");
        s.remote = true;
        return s;
    }

    JsonObject callRemote(String op, JsonObject in) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/stub/" + op).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(J.GSON.toJson(in).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream response = c.getInputStream()) {
                return JsonParser.parseString(new String(readAll(response), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stand-in only, for tests: the last SMS code sent to this number and not yet used, or null. */
    public synchronized String smsCode(String telephone) {
        if (remote) {
            JsonElement code = callRemote("sms_code", J.o("telephone", telephone)).get("code");
            return code == null || code.isJsonNull() ? null : code.getAsString();
        }
        return accounts.smsCode(telephone);
    }

    /** Stand-in only, for tests: the FCM token that this user's app last sent, or null for no such user. */
    public synchronized String fcmToken(long userId) {
        if (remote) {
            JsonElement token = callRemote("fcm_token", J.o("user_id", userId)).get("fcm_token");
            return token == null || token.isJsonNull() ? null : token.getAsString();
        }
        return accounts.fcmToken(userId);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        BackendServer s = start(port);
        System.out.println("[backend] listening on " + s.baseUrl());
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("PUT".equals(method)) {
                uploads.put(path, body);
                ex.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
                ex.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
                send(ex, 200, "text/plain", new byte[0]);
            } else if ("GET".equals(method)) {
                byte[] bytes = uploads.get(path);
                if (bytes == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, Uploads.contentType(path), bytes);
                }
            } else if ("POST".equals(method) && path.startsWith("/im/")) {
                JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject out;
                synchronized (this) {
                    out = im.handle(path.substring(4), in);
                }
                send(ex, 200, "application/json", J.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method) && path.startsWith("/stub/")) {
                JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject out = path.equals("/stub/sms_code")
                        ? J.o("code", smsCode(J.str(in, "telephone", "")))
                        : J.o("fcm_token", fcmToken(J.lng(in, "user_id", 0)));
                send(ex, 200, "application/json", J.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method) && path.startsWith("/rtc/")) {
                JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject out;
                synchronized (this) {
                    out = rtc.handle(path.substring(5), in);
                }
                send(ex, 200, "application/json", J.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method)) {
                api(ex, path, body);
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        String key = path.replaceAll("^/+", "");
        Handler h = routes.get(key);
        if (h == null) {
            send(ex, 404, "application/json", J.GSON.toJson(envelope(404, "no such path: " + path, null)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject params = decodeRequest(ex, body);
        JsonObject out;
        synchronized (this) {
            try {
                JsonElement result = h.handle(new Req(key, params, accounts));
                out = envelope(0, "success", result);
            } catch (Req.ApiError e) {
                out = envelope(e.code, e.getMessage(), null);
            }
        }
        send(ex, 200, "application/json", J.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject envelope(int code, String detail, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("detail", detail);
        o.add("data", data == null || data.isJsonNull() ? new JsonObject() : data);
        o.addProperty("time", now());
        return o;
    }

    /**
     * The client's map, from a raw JSON body or from form fields (a field holding a JSON object is
     * merged in), plus query parameters; then the "params" value is decoded and merged.
     */
    private static JsonObject decodeRequest(HttpExchange ex, byte[] body) {
        JsonObject all = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            mergeForm(all, query);
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            merge(all, JsonParser.parseString(text).getAsJsonObject());
        } else if (!text.isEmpty()) {
            mergeForm(all, text);
        }
        JsonElement p = all.remove("params");
        if (p != null && p.isJsonPrimitive() && !p.getAsString().isEmpty()) {
            String json = new String(Base64.getMimeDecoder().decode(p.getAsString()), StandardCharsets.UTF_8);
            merge(all, JsonParser.parseString(json).getAsJsonObject());
        }
        return all;
    }

    private static void mergeForm(JsonObject all, String form) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (v.trim().startsWith("{")) {
                merge(all, JsonParser.parseString(v).getAsJsonObject());
            } else {
                all.addProperty(k, v);
            }
        }
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
