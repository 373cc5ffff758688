// Stand-in for the road-event feedback service, its object storage (signed PUTs checked against the credentials it issued) and the track service.
package stubs.server;

import android.util.Base64;

import com.amap.sctx.utils.SCTXUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FeedbackTraceServer {
    /** How long issued upload credentials are good for. */
    public volatile long credentialTtlSeconds = 3600;
    /** "METHOD path" of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Road-event reports, vehicle points and order states received, in order. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> vehicles = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> orders = Collections.synchronizedList(new ArrayList<>());
    /** Stored objects by "bucket/key". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private static final String BUCKET = "feedback";
    private final Map<String, String[]> credentials = new ConcurrentHashMap<>(); // ak -> {sk, token, expiration}
    private final HttpServer server;

    public FeedbackTraceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL of the service, ending in '/'. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            requests.add(method + " " + path);
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method) && ex.getRequestHeaders().getFirst("Content-Type") != null
                    && ex.getRequestHeaders().getFirst("Content-Type").startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            if ("PUT".equals(method) || ("GET".equals(method) && path.startsWith("tsapi/"))) {
                handleObject(ex, method, path, body);
                return;
            }
            JSONObject reply = new JSONObject();
            if ("POST".equals(method) && path.equals("v1/transportation/event/upload/token")) {
                reply.put("errcode", 10000).put("data", issueCredentials());
            } else if ("POST".equals(method) && path.equals("v1/transportation/event/upload")) {
                events.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                reply.put("errcode", 10000).put("errmsg", "OK");
            } else if ("POST".equals(method) && (path.equals("v1/data/vehicle") || path.equals("v1/data/order"))) {
                boolean isOrder = path.endsWith("order");
                JSONArray items = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("data")
                        .getJSONArray(isOrder ? "orders" : "vehicles");
                for (int i = 0; i < items.length(); i++) {
                    (isOrder ? orders : vehicles).add(items.getJSONObject(i));
                }
                reply.put("errcode", 10000).put("errmsg", "OK");
            } else if ("GET".equals(method) && (path.equals("v1/data/vehicle") || path.equals("v1/data/order"))) {
                reply.put("errcode", 10000).put("data", query(path.endsWith("order") ? orders : vehicles, params));
            } else {
                send(ex, 404, "{}".getBytes());
                return;
            }
            send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Items whose fields equal every given query parameter but the signing ones. */
    private static JSONArray query(List<JSONObject> items, Map<String, String> params) {
        JSONArray out = new JSONArray();
        synchronized (items) {
            for (JSONObject item : items) {
                boolean match = true;
                for (Map.Entry<String, String> p : params.entrySet()) {
                    if (!p.getKey().matches("key|ts|scode") && !p.getValue().equals(item.optString(p.getKey()))) {
                        match = false;
                    }
                }
                if (match) {
                    out.put(item);
                }
            }
        }
        return out;
    }

    /** New STS-style credentials, encrypted the way the client decrypts them, as hex text. */
    private String issueCredentials() throws Exception {
        String ak = "AK" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
        String sk = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString();
        String expiration = String.valueOf(System.currentTimeMillis() / 1000 + credentialTtlSeconds);
        credentials.put(ak, new String[] {sk, token, expiration});
        JSONObject json = new JSONObject().put("ak", ak).put("sk", sk).put("token", token)
                .put("expiration", expiration).put("bucket", BUCKET).put("endPoint", getUrl());
        StringBuilder hex = new StringBuilder();
        for (byte b : SCTXUtil.encryptPayload(json.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Object PUT (v1 signature: "OSS ak:Base64(HMAC-SHA1(sk, canonical))") and GET; the bucket is the first label of the host. */
    private void handleObject(HttpExchange ex, String method, String key, byte[] body) throws Exception {
        String host = ex.getRequestHeaders().getFirst("Host");
        String bucket = host == null || !host.contains(".") ? "" : host.substring(0, host.indexOf('.'));
        String name = bucket + "/" + key;
        if ("GET".equals(method)) {
            byte[] data = objects.get(name);
            send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] cred = auth == null || !auth.startsWith("OSS ") || !auth.contains(":") ? null
                : credentials.get(auth.substring(4, auth.indexOf(':')));
        String token = header(ex, "x-oss-security-token");
        if (cred == null || !cred[1].equals(token)
                || Long.parseLong(cred[2]) < System.currentTimeMillis() / 1000) {
            send(ex, 403, "InvalidAccessKeyId".getBytes());
            return;
        }
        String canonical = "PUT\n" + header(ex, "Content-MD5") + "\n" + header(ex, "Content-Type") + "\n"
                + header(ex, "Date") + "\nx-oss-security-token:" + token + "\n/" + bucket + "/" + key;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(cred[0].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.encodeToString(mac.doFinal(canonical.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        if (!auth.substring(auth.indexOf(':') + 1).equals(expected)) {
            send(ex, 403, "SignatureDoesNotMatch".getBytes());
            return;
        }
        objects.put(name, body);
        send(ex, 200, new byte[0]);
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value.trim();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
