// Stand-in for the push service: hands out (and expires) tokens, speaks socket.io 0.9 over xhr-polling under /apush/1/, keeps subscriptions and unread messages.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PushServer {
    /** How long a token is good for. */
    public volatile long tokenTtlMillis = 10 * 60 * 1000;
    /** How long a poll waits for a frame. */
    public volatile long pollMillis = 3000;
    /** Every frame the clients sent, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Query parameters of every token request, in order. */
    public final List<Map<String, String>> tokenRequests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger msgIds = new AtomicInteger();

    private static class Token {
        String uid;
        String topic;
        long expiresAt;
    }

    private static class User {
        final String uid;
        final Map<String, String> params;
        final Map<String, JSONObject> unread = new LinkedHashMap<>();

        User(String uid, Map<String, String> params) {
            this.uid = uid;
            this.params = params;
        }
    }

    private static class Session {
        User user;
        String appId;
        final List<String> topics = new ArrayList<>();
        final BlockingQueue<String> out = new LinkedBlockingQueue<>();
    }

    /** Mounts the push endpoints on a running server. */
    public PushServer(HttpServer server) {
        this.server = server;
        server.createContext("/v1/push/kpalive", this::token);
        server.createContext("/apush/1/", this::socket);
    }

    /** Starts a push server of its own on 127.0.0.1 (port 0 = a free one). */
    public static PushServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        PushServer push = new PushServer(server);
        server.start();
        return push;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets every token handed out so far run out. */
    public void expireTokens() {
        for (Token token : tokens.values()) {
            token.expiresAt = 0;
        }
    }

    /** Ends every open session (as a restart of the service would). */
    public void dropSessions() {
        sessions.clear();
    }

    /** Sends a message to every user whose token request had these parameters; it stays unread until acked. A null app
     * sends it under the app each session subscribed with. */
    public int publish(Map<String, String> match, String app, String msgType, String arg) throws JSONException {
        int count = 0;
        for (User user : users.values()) {
            if (user.params.entrySet().containsAll(match.entrySet())) {
                JSONObject msg = message(app, msgType, arg);
                synchronized (user) {
                    user.unread.put(msg.optString("msgId"), msg);
                }
                for (Session session : sessions.values()) {
                    if (session.user == user) {
                        session.out.add(event(session, msg));
                    }
                }
                count++;
            }
        }
        return count;
    }

    /** Sends a message to the sessions subscribed to a topic. */
    public void publishTopic(String app, String topic, String msgType, String arg) throws JSONException {
        for (Session session : sessions.values()) {
            if (session.topics.contains(app + "_t_" + topic)) {
                JSONObject msg = message(app, msgType, arg);
                msg.put("topic", topic);
                session.out.add(event(msg));
            }
        }
    }

    private JSONObject message(String app, String msgType, String arg) throws JSONException {
        JSONObject msg = new JSONObject();
        if (app != null) {
            msg.put("app", app);
        }
        msg.put("msgType", msgType);
        msg.put("arg", arg);
        msg.put("msgId", "m" + msgIds.incrementAndGet());
        msg.put("tm", String.valueOf(System.currentTimeMillis()));
        return msg;
    }

    private static String event(Session session, JSONObject msg) throws JSONException {
        return msg.has("app") ? event(msg) : event(new JSONObject(msg.toString()).put("app", session.appId));
    }

    private static String event(JSONObject msg) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("name", "apushMsg");
        event.put("args", new JSONArray().put(msg));
        return "5:::" + event;
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        tokenRequests.add(q);
        String uid = q.containsKey("userId") ? q.get("userId") : "anonymous";
        Map<String, String> params = new HashMap<>(q);
        params.keySet().removeAll(List.of("ts", "scode", "topic", "key"));
        users.computeIfAbsent(uid, k -> new User(k, params));
        Token token = new Token();
        token.uid = uid;
        token.topic = q.get("topic");
        token.expiresAt = System.currentTimeMillis() + tokenTtlMillis;
        String value = UUID.randomUUID().toString().replace("-", "");
        tokens.put(value, token);
        reply(ex, 200, "token=" + value);
    }

    private Token valid(String value) {
        Token token = value == null ? null : tokens.get(value);
        return token != null && token.expiresAt > System.currentTimeMillis() ? token : null;
    }

    private void socket(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (JSONException e) {
            reply(ex, 400, String.valueOf(e));
        }
    }

    private void route(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        int at = path.indexOf("/xhr-polling/");
        if (at < 0) {
            handshake(ex);
            return;
        }
        Session session = sessions.get(path.substring(at + "/xhr-polling/".length()));
        if (session == null) {
            reply(ex, 404, "");
        } else if ("POST".equals(ex.getRequestMethod())) {
            String frame = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(frame);
            onFrame(session, frame);
            reply(ex, 200, "1");
        } else {
            poll(ex, session);
        }
    }

    private void handshake(HttpExchange ex) throws IOException, JSONException {
        String[] param = query(ex.getRequestURI().getRawQuery()).getOrDefault("param", "").split(",", 3);
        Token token = param.length == 3 ? valid(param[2]) : null;
        if (token == null || token.topic != null) {
            reply(ex, 401, "token expired");
            return;
        }
        Session session = new Session();
        session.user = users.get(token.uid);
        session.appId = param[1];
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, session);
        int unread;
        synchronized (session.user) {
            unread = session.user.unread.size();
        }
        session.out.add("1::");
        session.out.add(event(message(session.appId, "subscribed", token.uid + "," + unread)));
        // The handshake advertises heartbeat and close timeouts of 60 seconds, but this stub never
        // sends "2::" heartbeats and never ends a session for silence, unlike a socket.io 0.9
        // server, which does both. A session here ends only on a client "0:" frame or a
        // dropSessions call.
        reply(ex, 200, sid + ":60:60:xhr-polling");
    }

    private void poll(HttpExchange ex, Session session) throws IOException {
        List<String> frames = new ArrayList<>();
        try {
            String first = session.out.poll(pollMillis, TimeUnit.MILLISECONDS);
            if (first != null) {
                frames.add(first);
                session.out.drainTo(frames);
            }
        } catch (InterruptedException ignored) {
        }
        if (frames.isEmpty()) {
            reply(ex, 200, "8::");
        } else if (frames.size() == 1) {
            reply(ex, 200, frames.get(0));
        } else {
            StringBuilder sb = new StringBuilder();
            for (String frame : frames) {
                sb.append('\ufffd').append(frame.length()).append('\ufffd').append(frame);
            }
            reply(ex, 200, sb.toString());
        }
    }

    private void onFrame(Session session, String frame) throws JSONException {
        if (frame.startsWith("0:")) {
            sessions.values().remove(session);
            return;
        }
        if (!frame.startsWith("5:")) {
            return;
        }
        JSONObject event = new JSONObject(frame.split(":", 4)[3]);
        JSONObject arg = event.getJSONArray("args").getJSONObject(0);
        User user = session.user;
        switch (event.getString("name")) {
            case "ackMsg":
                synchronized (user) {
                    user.unread.remove(arg.optString("msgId"));
                }
                break;
            case "subscribeTopicMsg":
                Token token = valid(arg.optString("token"));
                String appTopic = arg.optString("appTopic");
                if (token != null && appTopic.endsWith("_t_" + token.topic)) {
                    session.topics.add(appTopic);
                }
                break;
            case "upMsg":
                List<JSONObject> pending;
                synchronized (user) {
                    pending = new ArrayList<>(user.unread.values());
                }
                if ("reqUnReadMsgCount".equals(arg.optString("reqType"))) {
                    session.out.add(event(message(session.appId, "reqUnReadMsgCount", String.valueOf(pending.size()))));
                } else if ("reqUnReadMsg".equals(arg.optString("reqType"))) {
                    int limit = Integer.parseInt(arg.optString("cnt").split(",")[1]);
                    for (JSONObject msg : pending.subList(0, Math.min(limit, pending.size()))) {
                        session.out.add(event(session, msg));
                    }
                }
                break;
            default:
                break;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.replaceFirst("^\\?", "").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
