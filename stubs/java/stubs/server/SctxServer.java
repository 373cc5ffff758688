// Stand-in for the ride-sharing service behind the tsapi/shareapi hosts: cloud control, server clock and debug switch, log upload, order tracks, waypoints, positions, routes and exchange messages; answers from what it keeps.
package stubs.server;

import android.content.Context;

import com.amap.sctx.utils.SCTXUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import unnamed.HashUtils;
import unnamed.PayloadCodec;
import unnamed.RequestUtil;

public class SctxServer {
    /** Answers one request to a path. */
    public interface Handler {
        /** The reply body (JSON text), sent with status 200. */
        String handle(Request request) throws Exception;
    }

    /** One request as received: the path without leading '/', query and form parameters, and the body. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;

        Request(String path, Map<String, String> params, byte[] body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static class CloudValue {
        final String value;
        final String version;
        final boolean cleared;

        CloudValue(String value, String version, boolean cleared) {
            this.value = value;
            this.version = version;
            this.cleared = cleared;
        }
    }

    /** Every request, in order. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    /** Every log upload that was accepted, as its fields (uid, md5, content, ...). */
    public final List<Map<String, String>> logUploads = Collections.synchronizedList(new ArrayList<>());
    /** The debug switch that v1/meta/cc hands out; null sends none. */
    public volatile Boolean debugMode;
    /** Added to this machine's clock for the server time that v1/meta/cc hands out. */
    public volatile long clockOffsetMillis;
    /** The app whose signatures (ts, scode) order requests must carry; null checks none. */
    public volatile Context signer;
    /** Where exchange messages go to the order's other side. */
    public volatile PushServer push;
    /** Per order: the last track its driver uploaded, its waypoints, the passenger's position, the bound route. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, CloudValue> cloudConfigs = new ConcurrentHashMap<>();

    /** Mounts the service on a running server. */
    public SctxServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this::dispatch);
        handle("v1/meta/cloud_control", this::cloudControl);
        handle("v1/meta/cc", this::clock);
        handle("v1/sdk/trace/logs", this::logs);
        handle("v1/traffic/track/upload", r -> order(r, "id", "track"));
        handle("v1/traffic/track/refresh", r -> order(r, "orderId", "waypoints"));
        handle("v1/traffic/track/userinfo/upload", r -> order(r, "id", "passenger"));
        handle("v1/traffic/track/query", this::trackQuery);
        handle("v1/route/bind", this::bindRoute);
        handle("v1/push/exchange", this::exchange);
        handle("v1/push/exchange/command/reply", r -> checked(r, () -> ok()));
    }

    /** Starts a service of its own on 127.0.0.1 (port 0 = a free one). */
    public static SctxServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        SctxServer sctx = new SctxServer(server);
        server.start();
        return sctx;
    }

    /** Base URL for CoreConfig.customTsApiUrl and customShareApiUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds or replaces the handler of a path (given without leading '/'). */
    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** The requests received on a path, in order. */
    public List<Request> requestsTo(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** Publishes a cloud configuration value under a version; clients with another version get it. */
    public void putCloudConfig(String key, String value, String version) {
        cloudConfigs.put(key, new CloudValue(value, version, false));
    }

    /** Withdraws a cloud configuration: clients are told to clear it (status 3) under a new version. */
    public void clearCloudConfig(String key, String version) {
        CloudValue old = cloudConfigs.get(key);
        cloudConfigs.put(key, new CloudValue(old == null ? "" : old.value, version, true));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = PushServer.readAll(ex.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>(PushServer.query(ex.getRequestURI().getRawQuery()));
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(PushServer.query(new String(body, StandardCharsets.UTF_8)));
            }
            Request request = new Request(path, params, body);
            requests.add(request);
            Handler handler = handlers.get(path);
            if (handler == null) {
                PushServer.reply(ex, 404, "{\"errcode\":20003,\"errmsg\":\"no such path\"}");
                return;
            }
            PushServer.reply(ex, 200, handler.handle(request));
        } catch (Exception e) {
            PushServer.reply(ex, 500, "{\"errcode\":30001,\"errmsg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    /** Encrypts a JSON reply part the way the client's SCTXUtil.decryptPayload reads it, as hex. */
    public static String encryptToHex(String json) {
        byte[] data = SCTXUtil.encryptPayload(json.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** Body "sdkVersion=..&lon=..&lat=..&module={json of key -> {version}}": every key whose version differs. */
    private String cloudControl(Request request) throws Exception {
        String text = request.bodyText();
        int at = text.indexOf("module=");
        JSONObject module = at < 0 ? new JSONObject() : new JSONObject(text.substring(at + "module=".length()));
        JSONObject configs = new JSONObject();
        for (Map.Entry<String, CloudValue> e : cloudConfigs.entrySet()) {
            JSONObject have = module.optJSONObject(e.getKey());
            String clientVersion = have == null ? "" : have.optString("version");
            CloudValue v = e.getValue();
            if (!v.version.equals(clientVersion)) {
                JSONObject item = new JSONObject();
                item.put("value", v.value);
                item.put("status", v.cleared ? 3 : 1);
                item.put("version", v.version);
                configs.put(e.getKey(), item);
            }
        }
        JSONObject data = new JSONObject().put("cloudInfo", encryptToHex(configs.toString()));
        return new JSONObject().put("errcode", 10000).put("errmsg", "OK").put("data", data).toString();
    }

    private String clock(Request request) throws Exception {
        JSONObject cc = new JSONObject().put("serverTs", System.currentTimeMillis() + clockOffsetMillis);
        Boolean debug = debugMode;
        if (debug != null) {
            cc.put("debugMode", new JSONObject().put("enable", debug ? 1 : 0));
        }
        JSONObject data = new JSONObject().put("cc", encryptToHex(cc.toString()));
        return new JSONObject().put("errcode", 10000).put("errmsg", "OK").put("data", data).toString();
    }

    /** Body "uid=..&..&md5=..&content=..": kept when md5 is the digest of content. */
    private String logs(Request request) throws Exception {
        String text = request.bodyText();
        int at = text.indexOf("&content=");
        Map<String, String> fields = new LinkedHashMap<>();
        String head = at < 0 ? text : text.substring(0, at);
        for (String pair : head.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String content = at < 0 ? "" : text.substring(at + "&content=".length());
        fields.put("content", content);
        boolean ok = at >= 0 && content.length() > 0 && HashUtils.digest(content).equals(fields.get("md5"));
        if (ok) {
            logUploads.add(fields);
        }
        JSONObject result = new JSONObject().put("Code", ok ? "SUCCESS" : "FAIL").put("Desc", ok ? "ok" : "md5 mismatch");
        return new JSONObject().put("ResultCode", result).put("Message", ok ? "stored" : "rejected")
                .put("Data", new JSONObject().put("code", ok ? 0 : 1).toString()).toString();
    }

    private interface Answer {
        JSONObject get() throws Exception;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("errcode", 10000).put("errmsg", "OK");
    }

    /** Answers when the request carries a key and, with a signer set, a valid signature; else the service's error. */
    private String checked(Request r, Answer answer) throws Exception {
        Map<String, String> signed = new LinkedHashMap<>(r.params);
        String ts = signed.remove("ts");
        String scode = signed.remove("scode");
        String key = signed.get("key");
        if (key == null || key.isEmpty()) {
            return new JSONObject().put("errcode", 10001).put("errmsg", "INVALID_USER_KEY").toString();
        }
        Context app = signer;
        if (app != null && !RequestUtil.generateScode(app, ts, PayloadCodec.buildSignContent(signed)).equals(scode)) {
            return new JSONObject().put("errcode", 10002).put("errmsg", "INVALID_USER_SCODE").toString();
        }
        return answer.get().toString();
    }

    /** The body, decrypted with the client's codec when the request says cipher=1. */
    private static String plainBody(Request r) {
        byte[] body = "1".equals(r.params.get("cipher")) ? SCTXUtil.decryptPayload(r.body) : r.body;
        return new String(body, StandardCharsets.UTF_8).trim();
    }

    private JSONObject order(String id) {
        return orders.computeIfAbsent(String.valueOf(id), k -> new JSONObject());
    }

    /** Stores a JSON body under the order it names. */
    private String order(Request r, String idField, String slot) throws Exception {
        return checked(r, () -> {
            JSONObject value = new JSONObject(plainBody(r));
            order(value.optString(idField)).put(slot, value);
            return ok();
        });
    }

    /** The track the order's driver uploaded last. */
    private String trackQuery(Request r) throws Exception {
        return checked(r, () -> {
            JSONObject track = order(r.params.get("id")).optJSONObject("track");
            return track == null ? ok() : ok().put("data", track);
        });
    }

    /** Body "orderID=..&routeID=..&orderStatus=..": the order's bound route. */
    private String bindRoute(Request r) throws Exception {
        return checked(r, () -> {
            Map<String, String> form = PushServer.query(plainBody(r));
            order(form.get("orderID")).put("routeID", form.get("routeID"));
            return ok();
        });
    }

    /** An exchange message: delivered through the push service to the order's other side. */
    private String exchange(Request r) throws Exception {
        return checked(r, () -> {
            JSONObject msg = new JSONObject(plainBody(r));
            Map<String, String> to = new LinkedHashMap<>();
            to.put("orderId", msg.optString("orderId"));
            to.put("userType", msg.optInt("userType") == 1 ? "0" : "1");
            PushServer service = push;
            int delivered = service == null ? 0
                    : service.publish(to, msg.optString("appName"), msg.optString("msgType"), msg.optString("data"));
            return ok().put("data", new JSONObject().put("delivered", delivered));
        });
    }
}
