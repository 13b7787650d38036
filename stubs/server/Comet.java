// Stand-in backend for the app's server (api.sample-app.example), which cannot be had here: the comet push stream
// (wire format as in com.melbedor.comet.ICometClient's top comment), on its own 127.0.0.1 port.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import static server.Json.o;

/**
 * GET /stream?cname=&lt;prefix&gt;_&lt;userId&gt;&amp;seq=N&amp;token=&lt;push token from push/refresh_token&gt;.
 * A wrong token or a channel not of the token's user answers HTTP 401. Otherwise the body stays open and carries
 * one JSON frame per line: the channel's queued "data" frames from seq N on, then new ones as events queue them,
 * and a "noop" at once and every NOOP_SECONDS. A seq past the queue's end gets a "next_seq" frame first.
 */
final class Comet {
    static final String COMMAND = "stream";
    static final int NOOP_SECONDS = 15;

    private static final class Channel {
        final List<JsonObject> frames = new ArrayList<>();
    }

    private final BackendServer srv;
    private HttpServer http;
    int port;
    private final Map<String, Channel> channels = new HashMap<>();
    /** bumped by reset(): open streams of an older generation end, so clients subscribe again */
    private volatile int generation;
    private final AtomicLong ids = new AtomicLong();
    private final String boot = Long.toString(System.currentTimeMillis(), 36);
    /** user id -> open streams */
    private final Map<Integer, Integer> streaming = new LinkedHashMap<>();

    Comet(BackendServer srv) {
        this.srv = srv;
    }

    void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        port = http.getAddress().getPort();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(BackendServer.daemon("backend-comet")));
        http.start();
    }

    static String cname(int userId) {
        return Store.PREFIX + "_" + userId;
    }

    private Channel channel(String cname) {
        synchronized (channels) {
            return channels.computeIfAbsent(cname, k -> new Channel());
        }
    }

    void reset() {
        List<Channel> old;
        synchronized (channels) {
            old = new ArrayList<>(channels.values());
            channels.clear();
            generation++;
        }
        synchronized (streaming) {
            streaming.clear();
        }
        for (Channel c : old) {
            synchronized (c) {
                c.notifyAll();
            }
        }
    }

    /** Queues a data frame {id, type, body} on the user's channel. */
    void push(int userId, int type, JsonElement body) {
        String cname = cname(userId);
        Channel ch = channel(cname);
        synchronized (ch) {
            JsonObject content = o("id", boot + "-" + ids.incrementAndGet(), "type", type, "body", body);
            ch.frames.add(o("type", "data", "cname", cname, "seq", ch.frames.size(), "content", content));
            ch.notifyAll();
        }
    }

    /** users with an open stream right now */
    List<Integer> streamingUsers() {
        synchronized (streaming) {
            List<Integer> l = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : streaming.entrySet()) {
                if (e.getValue() > 0) {
                    l.add(e.getKey());
                }
            }
            return l;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().equals("/" + COMMAND)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> q = new LinkedHashMap<>();
            BackendServer.parseQuery(ex.getRequestURI().getRawQuery(), q);
            String cname = q.getOrDefault("cname", "");
            int seq;
            try {
                seq = Integer.parseInt(q.getOrDefault("seq", "0"));
            } catch (NumberFormatException e) {
                seq = 0;
            }
            int gen = generation;
            Integer uid;
            synchronized (srv.lock) {
                uid = srv.st.pushTokens.get(q.getOrDefault("token", ""));
            }
            if (uid == null || !cname.equals(cname(uid))) {
                ex.sendResponseHeaders(401, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, 0);
            opened(uid);
            try {
                stream(ex.getResponseBody(), cname, seq, gen);
            } catch (IOException | InterruptedException e) {
                // client gone, or stopping
            } finally {
                closed(uid, gen);
            }
        } finally {
            ex.close();
        }
    }

    private void stream(OutputStream os, String cname, int next, int gen) throws IOException, InterruptedException {
        Channel ch = channel(cname);
        int size;
        synchronized (ch) {
            size = ch.frames.size();
        }
        if (next > size) {
            next = size;
            write(os, o("type", "next_seq", "cname", cname, "seq", next));
        } else {
            write(os, o("type", "noop", "cname", cname, "seq", next));
        }
        while (generation == gen) {
            List<JsonObject> out;
            synchronized (ch) {
                if (next >= ch.frames.size()) {
                    ch.wait(NOOP_SECONDS * 1000L);
                }
                out = new ArrayList<>(ch.frames.subList(Math.min(next, ch.frames.size()), ch.frames.size()));
            }
            if (generation != gen) {
                return;
            }
            if (out.isEmpty()) {
                write(os, o("type", "noop", "cname", cname, "seq", next));
            }
            for (JsonObject f : out) {
                write(os, f);
            }
            next += out.size();
        }
    }

    private static void write(OutputStream os, JsonObject frame) throws IOException {
        os.write((Json.GSON.toJson(frame) + "\n").getBytes(StandardCharsets.UTF_8));
        os.flush();
    }

    /** first open stream of a user: that user comes online, followers who are online get a type 7 notice */
    private void opened(int uid) {
        boolean first;
        synchronized (streaming) {
            int n = streaming.getOrDefault(uid, 0);
            streaming.put(uid, n + 1);
            first = n == 0;
        }
        synchronized (srv.lock) {
            Store.User u = srv.st.user(uid);
            if (u == null) {
                return;
            }
            boolean wasOnline = Views.online(u);
            u.streams++;
            u.lastHeartbeat = Store.now();
            if (first && !wasOnline) {
                JsonObject body = o("user_id", u.id, "nick_name", u.nick, "avatar", u.avatar,
                        "mount", Views.vip(u) > 0 ? srv.staticUrl("mount_" + Views.vip(u) + ".svga") : null);
                Set<Integer> online = new java.util.HashSet<>(streamingUsers());
                for (Store.User f : srv.st.users.values()) {
                    if (f.id != uid && f.following.contains(uid) && online.contains(f.id)) {
                        push(f.id, 7, body);
                    }
                }
            }
        }
    }

    private void closed(int uid, int gen) {
        if (gen != generation) {
            return; // reset meanwhile: the counts were cleared with the old state
        }
        synchronized (streaming) {
            Integer n = streaming.get(uid);
            if (n != null) {
                streaming.put(uid, Math.max(0, n - 1));
            }
        }
        synchronized (srv.lock) {
            Store.User u = srv.st.user(uid);
            if (u != null && u.streams > 0) {
                u.streams--;
            }
        }
    }
}
