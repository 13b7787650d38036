// Stand-in backend for the app's server (BaseApi.BASE_URL, api.sample-app.example), which cannot be had here:
// a small working replacement on 127.0.0.1 (com.sun.net.httpserver + Gson), state in memory.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import static server.Json.o;

/**
 * The API under /api/app/ (ApiService's relative paths), uploaded files under /files/, and the comet push
 * stream on its own port (see Comet). Parameters arrive as query parameters; bodies only for multipart uploads.
 * The user token is the Authorized-Key header. Business errors are HTTP 200 with a non-200 body code.
 */
public final class BackendServer {

    // ------------------------------------------------------------------ plumbing types

    /** One endpoint. Returns the response's data (anything Json.el takes); throws Biz for a business error. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A business error: HTTP 200, body {code, message}. */
    static final class Biz extends RuntimeException {
        final int code;

        Biz(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** No user for the token: answered as the app handles it (body code 401 → local logout). */
    static final class Unauthorized extends RuntimeException {
        Unauthorized() {
            super("登录已过期，请重新登录");
        }
    }

    static final class Part {
        String name;
        String filename;
        String type;
        byte[] bytes;
    }

    /** One request as a handler sees it. */
    static final class Req {
        final String path;
        final Map<String, String> params;
        final List<Part> parts;
        final Store st;
        final BackendServer srv;
        final Store.User user;
        String token;
        String msg = "success";

        Req(String path, Map<String, String> params, List<Part> parts, Store st, BackendServer srv, Store.User user) {
            this.path = path;
            this.params = params;
            this.parts = parts;
            this.st = st;
            this.srv = srv;
            this.user = user;
        }

        Store.User me() {
            if (user == null) {
                throw new Unauthorized();
            }
            return user;
        }

        boolean has(String name) {
            String v = params.get(name);
            return v != null && !v.isEmpty();
        }

        String s(String name) {
            return params.get(name);
        }

        String s(String name, String def) {
            return has(name) ? params.get(name) : def;
        }

        String need(String name) {
            if (!has(name)) {
                throw new Biz(10000, "缺少参数" + name);
            }
            return params.get(name).trim();
        }

        int i(String name, int def) {
            if (!has(name)) {
                return def;
            }
            try {
                return (int) Double.parseDouble(params.get(name).trim());
            } catch (NumberFormatException e) {
                throw new Biz(10000, "参数" + name + "格式不正确");
            }
        }

        int needInt(String name) {
            need(name);
            return i(name, 0);
        }

        double d(String name, double def) {
            if (!has(name)) {
                return def;
            }
            try {
                return Double.parseDouble(params.get(name).trim());
            } catch (NumberFormatException e) {
                throw new Biz(10000, "参数" + name + "格式不正确");
            }
        }

        boolean b(String name, boolean def) {
            if (!has(name)) {
                return def;
            }
            String v = params.get(name).trim();
            return v.equalsIgnoreCase("true") || v.equals("1");
        }

        Store.User target(String name) {
            Store.User u = st.user(needInt(name));
            if (u == null) {
                throw new Biz(10010, "用户不存在");
            }
            return u;
        }
    }

    // ------------------------------------------------------------------ instance

    private static BackendServer instance;

    final Object lock = new Object();
    volatile Store st;
    private HttpServer http;
    private int port;
    final Comet comet = new Comet(this);
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, JsonObject> lastRequests = new ConcurrentHashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon("backend-timer"));

    private BackendServer() {
    }

    /** Starts once (API + comet) on free 127.0.0.1 ports; later calls return the running server. */
    public static synchronized BackendServer get() {
        if (instance == null) {
            BackendServer s = new BackendServer();
            s.start();
            instance = s;
        }
        return instance;
    }

    private void start() {
        try {
            // The server binds only to the loopback address on a port the system picks (port 0),
            // not the app's configured server address, so the app and its tests reach it only
            // through baseUrl() and cometPort().
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            port = http.getAddress().getPort();
            http.createContext("/", this::serve);
            http.setExecutor(Executors.newCachedThreadPool(daemon("backend-api")));
            http.start();
            comet.start();
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start", e);
        }
        Users.register(this);
        Feed.register(this);
        Wallet.register(this);
        Calls.register(this);
        reset();
    }

    static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    void route(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    // ------------------------------------------------------------------ host / test API

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/api/app/";
    }

    public int cometPort() {
        return comet.port;
    }

    /** Clears all users, posts, orders, calls and pushes back to the seeded data. */
    public void reset() {
        synchronized (lock) {
            Store s = new Store(this);
            if (st != null) {
                s.nextChannel = st.nextChannel; // a call's channel is never reused: screens of an earlier run may still act on theirs
            }
            st = s;
            s.seed();
            lastRequests.clear();
            failing.clear();
            comet.reset();
        }
    }

    public String lastSmsCode(String phone) {
        synchronized (lock) {
            return st.lastSms.get(phone);
        }
    }

    public int createUser(String phone, int gender, boolean profileCompleted, int verify, int coins) {
        synchronized (lock) {
            Store.User u = st.newUser(phone);
            u.gender = gender;
            u.completed = profileCompleted;
            u.verify = verify;
            u.coins = coins;
            if (profileCompleted) {
                u.age = 23;
                u.avatar = staticUrl(gender == 0 ? "avatar_girl.png" : "avatar_boy.png");
            }
            return u.id;
        }
    }

    /** A login token for that user (logs them in); null for an unknown user. */
    public String tokenOf(int userId) {
        synchronized (lock) {
            return st.user(userId) == null ? null : Users.newToken(st, userId);
        }
    }

    public void setVip(int userId, int level, int days) {
        synchronized (lock) {
            Store.User u = st.user(userId);
            if (u != null) {
                u.vipLevel = Math.max(0, Math.min(level, Store.VIP_TEXT.length - 1));
                u.vipExpire = u.vipLevel == 0 ? 0 : Store.now() + days * 86400L;
                u.vipScore = Math.max(u.vipScore, Store.VIP_SCORE[u.vipLevel]);
            }
        }
    }

    /** Marks a recharge order paid and credits it; false for an unknown or already paid order. */
    public boolean markOrderPaid(String orderNo) {
        synchronized (lock) {
            return Wallet.pay(this, orderNo);
        }
    }

    public String lastOrderNo() {
        synchronized (lock) {
            return st.lastOrderNo;
        }
    }

    /** Queues a push frame for that user's comet channel. body: a JsonElement, a JSON string, or an object for Gson. */
    public void push(int userId, int type, Object body) {
        JsonElement el = body instanceof String ? Json.parseLoose((String) body) : Json.el(body);
        comet.push(userId, type, el);
    }

    /**
     * Runs an endpoint as that user, as the other party's own device would (e.g. "POST", "call/accept"); answers the
     * body the app would read: code, message and data.
     */
    public JsonObject actAs(int userId, String method, String path, Map<String, String> params) {
        synchronized (lock) {
            Handler h = routes.get(method + " " + path);
            Req r = new Req(path, new LinkedHashMap<>(params), new ArrayList<>(), st, this, st.user(userId));
            try {
                Object data = h.handle(r);
                return o("code", 200, "message", r.msg, "data", data);
            } catch (Biz e) {
                return o("code", e.code, "message", e.getMessage());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void setLatestVersion(String version, boolean force) {
        synchronized (lock) {
            st.latestVersion = version;
            st.forceUpdate = force;
            // the release package that check_upgrade links to
            Store.FileEntry apk = new Store.FileEntry();
            apk.type = "application/vnd.android.package-archive";
            apk.bytes = ("release " + version).getBytes(StandardCharsets.UTF_8);
            st.files.put("app-" + version + ".apk", apk);
        }
    }

    /** The next request to that path ("user/follow") fails as a server fault does: HTTP 500. */
    public void failNext(String path) {
        failing.add(path);
    }

    /** Query (and form) parameters of the last request to that path ("user/follow" or "/api/app/user/follow"). */
    public JsonObject lastRequest(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (p.startsWith("api/app/")) {
            p = p.substring("api/app/".length());
        }
        JsonObject o = lastRequests.get(p);
        if (o == null) {
            o = lastRequests.get(p.trim());
        }
        return o == null ? null : o.deepCopy();
    }

    // ------------------------------------------------------------------ urls

    String rootUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    String fileUrl(String id) {
        return rootUrl() + "files/" + id;
    }

    /** Level icons, gift pictures, covers: served as a small picture (a placeholder SVGA for animations). */
    String staticUrl(String name) {
        return rootUrl() + "files/static/" + name;
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/api/app/")) {
                serveApi(ex, path.substring("/api/app/".length()));
            } else if (path.startsWith("/share/")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body>user " + path.substring(7) + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "application/json; charset=utf-8", "{\"code\":404,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    Json.GSON.toJson(o("code", 500, "message", String.valueOf(e), "time", Store.now())).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String id) throws IOException {
        if (id.startsWith("static/")) {
            boolean anim = id.endsWith(".svga");
            send(ex, 200, anim ? "application/octet-stream" : "image/png", anim ? Store.SVGA : Store.PNG);
            return;
        }
        Store.FileEntry f;
        synchronized (lock) {
            f = st.files.get(id);
        }
        if (f == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, f.type, f.bytes);
        }
    }

    private void serveApi(HttpExchange ex, String rel) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        Handler h = routes.get(method + " " + rel);
        if (h == null) {
            h = routes.get(method + " " + rel.trim());
        }
        Map<String, String> params = new LinkedHashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), params);
        List<Part> parts = new ArrayList<>();
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && body.length > 0) {
            if (ct.startsWith("multipart/")) {
                parts = multipart(body, boundary(ct));
                for (Part p : parts) {
                    if (p.filename == null) {
                        params.putIfAbsent(p.name, new String(p.bytes, StandardCharsets.UTF_8));
                    }
                }
            } else if (ct.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
        }
        JsonObject seen = new JsonObject();
        params.forEach(seen::addProperty);
        lastRequests.put(rel, seen);
        if (failing.remove(rel.trim())) {
            send(ex, 500, "text/plain", "server fault".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (h == null) {
            send(ex, 404, "application/json; charset=utf-8",
                    Json.GSON.toJson(o("code", 404, "message", "no such endpoint: " + method + " " + rel, "time", Store.now()))
                            .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = ex.getRequestHeaders().getFirst("Authorized-Key");
        JsonObject resp;
        int status = 200;
        synchronized (lock) {
            Store s = st;
            Integer uid = token == null || token.isEmpty() ? null : s.tokens.get(token);
            Req r = new Req(rel, params, parts, s, this, uid == null ? null : s.user(uid));
            r.token = token;
            try {
                // the app signs every request; one without X-Mac is a test's own call, as actAs is
                String refused = ex.getRequestHeaders().getFirst("X-Mac") == null ? null
                        : Sign.check(ex.getRequestHeaders(), ex.getRequestURI().getRawQuery(), ct, body, Store.now());
                if (refused != null) {
                    throw new Biz(10020, refused);
                }
                Object data = h.handle(r);
                resp = o("code", 200, "message", r.msg, "time", Store.now(), "data", data);
            } catch (Unauthorized e) {
                // The app logs out on body code 401. push/refresh_token is also read synchronously by the push
                // worker, which expects no body on failure, so that one answers with the HTTP status.
                if (rel.startsWith("push/refresh_token")) {
                    status = 401;
                }
                resp = o("code", 401, "message", e.getMessage(), "time", Store.now());
            } catch (Biz e) {
                resp = o("code", e.code, "message", e.getMessage(), "time", Store.now());
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                resp = o("code", 500, "message", String.valueOf(e), "time", Store.now());
            }
        }
        send(ex, status, "application/json; charset=utf-8", Json.GSON.toJson(resp).getBytes(StandardCharsets.UTF_8));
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

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.putIfAbsent(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            String p = piece.trim();
            if (p.startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "";
    }

    /** multipart/form-data: each part's name, filename, type and bytes. */
    static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    p.name = attr(line, "name");
                    p.filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    p.type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            p.bytes = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static String attr(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(name + "=")) {
                String v = p.substring(name.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ shared answers

    /** BasePageResponse {records, has_more, total_records} for one page of a list (pages start at 1). */
    static JsonObject page(List<?> all, int page, int size) {
        int p = Math.max(1, page);
        int from = Math.min(all.size(), (p - 1) * size);
        int to = Math.min(all.size(), from + size);
        return o("records", Json.a(all.subList(from, to)), "has_more", to < all.size(), "total_records", all.size());
    }

    static List<?> slice(List<?> all, int page, int size) {
        int p = Math.max(1, page);
        int from = Math.min(all.size(), (p - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** Runs later on the timer thread, under the state lock, only if no reset happened meanwhile. */
    void later(int seconds, Runnable r) {
        Store at = st;
        timer.schedule(() -> {
            synchronized (lock) {
                if (st == at) {
                    r.run();
                }
            }
        }, seconds, TimeUnit.SECONDS);
    }
}
