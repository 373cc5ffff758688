// Stand-in for the ride-sharing service behind the tsapi/shareapi hosts: cloud control, server clock and debug switch, log upload, SDK config sections, order tracks, waypoints, positions, routes and exchange messages; answers from what it keeps.
package stubs.server;

import android.content.Context;

import com.amap.sctx.utils.SCTXUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import org.json.JSONArray;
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
    /** Road-event reports received, in order. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    /** Object storage whose credentials the feedback upload-token endpoint hands out. */
    public volatile ObjectStorageServer storage;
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
    /** Paths served by the share API, handed out as the URL whitelist. */
    public final List<String> shareApiPaths = Collections.synchronizedList(new ArrayList<>());
    /** Per vehicle: the positions uploaded for it, in order. */
    public final Map<String, org.json.JSONArray> vehicles = new ConcurrentHashMap<>();
    /** No-parking areas the service knows: forbidType, forbidTime and linkCroos ("lng,lat;lng,lat"). */
    public final List<JSONObject> forbidAreas = Collections.synchronizedList(new ArrayList<>());
    /** Past accidents per road link id: each an event info (eventId, lat, lng, ...). */
    public final Map<String, JSONObject> accidents = new ConcurrentHashMap<>();
    /** Per order: the last track its driver uploaded, its waypoints, the passenger's position, the bound route. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, CloudValue> cloudConfigs = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> sdkConfigs = new ConcurrentHashMap<>();

    /** Mounts the service on a running server. */
    public SctxServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this::dispatch);
        handle("v1/meta/cloud_control", this::cloudControl);
        handle("v1/meta/cc", this::clock);
        handle("v1/sdk/trace/logs", this::logs);
        handle("v1/sdk/config", this::sdkConfig);
        handle("v1/traffic/track/upload", this::trackUpload);
        handle("v1/traffic/track/uploadOrder", r -> order(r, "id", "orderInfo"));
        handle("v1/traffic/track/userinfo/query", this::userQuery);
        handle("v1/track/terminal/trsearch", this::trackSearch);
        handle("v1/route/calc", this::routeCalc);
        handle("v1/route/driving/renders", this::renders);
        handle("v1/aos/route/userinfo", this::aosUser);
        handle("v1/lbs-sctx/cloud/control", this::whitelist);
        handle("v1/data/vehicle", this::vehicleUpload);
        handle("v1/traffic/track/vehicle/track", this::vehicleTrack);
        handle("ws/openapi/driver/sdk", this::socketLink);
        handle("v1/traffic/track/refresh", r -> order(r, "orderId", "waypoints"));
        handle("v1/traffic/track/userinfo/upload", this::passengerUpload);
        handle("v1/traffic/track/query", this::trackQuery);
        handle("v1/route/bind", this::bindRoute);
        handle("v1/push/exchange", this::exchange);
        handle("v1/push/exchange/command/reply", r -> checked(r, () -> ok()));
        handle("v1/route/query/all", this::boundRoute);
        handle("v1/transportation/forbid/info", this::forbidInfo);
        handle("v1/transportation/event", this::accidents);
        handle("v1/data/order", this::orderUpload);
        handle("v1/transportation/event/upload/token",
                r -> checked(r, () -> ok().put("data", encryptToHex(storage.issueCredentials().toString()))));
        handle("v1/transportation/event/upload", r -> checked(r, () -> {
            events.add(new JSONObject(r.bodyText()));
            return ok();
        }));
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

    /** Publishes a section of the SDK configuration that unnamed.CloudConfigClient fetches. */
    public void putSdkConfig(String section, JSONObject config) {
        sdkConfigs.put(section, config);
    }

    /** GET ?sdk=..&version=..&section=..: the section asked for, under its name; empty when there is none. */
    private String sdkConfig(Request request) throws Exception {
        JSONObject reply = new JSONObject();
        String section = request.params.get("section");
        if (section != null && sdkConfigs.containsKey(section)) {
            reply.put(section, sdkConfigs.get(section));
        }
        return reply.toString();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new LinkedHashMap<>(PushServer.query(ex.getRequestURI().getRawQuery()));
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // a form body holds the parameters unless the query already carries the signed ones
            if (type != null && type.startsWith("application/x-www-form-urlencoded") && !params.containsKey("scode")) {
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

    /** The body: Base64-decoded when the request says b64=1, decrypted with the client's codec when it names a cipher. */
    private static String plainBody(Request r) {
        byte[] body = "1".equals(r.params.get("b64")) ? java.util.Base64.getDecoder().decode(r.body) : r.body;
        String cipher = r.params.get("cipher");
        if (cipher != null && !cipher.isEmpty() && !"0".equals(cipher)) {
            body = SCTXUtil.decryptPayload(body);
        }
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

    /** The route bound to the order, as the driver restores it: when the passenger chose one that v1/route/calc
     * computed, with its points as route data for the navigation engine ("lat,lon;..." in base64). */
    private String boundRoute(Request r) throws Exception {
        return checked(r, () -> {
            JSONObject order = order(r.params.get("orderID"));
            String route = order.optString("routeID", null);
            if (route == null) {
                return ok();
            }
            JSONObject data = new JSONObject().put("routeID", route);
            JSONObject computed = order.optJSONObject("computed");
            if (computed != null && computed.has(route)) {
                String points = java.util.Base64.getEncoder().encodeToString(computed.getString(route).getBytes(StandardCharsets.UTF_8));
                data.put("type", 1).put("selectSource", 1).put("endPoint", new JSONObject().put("location", order.optString("end")))
                        .put("bin", new JSONObject().put("merge", false).put("route", points).put("guide", "").toString());
            }
            return ok().put("data", data);
        });
    }

    /** The no-parking areas it knows, with the order id as the query's uuid. */
    private String forbidInfo(Request r) throws Exception {
        return checked(r, () -> {
            JSONObject ask = new JSONObject(plainBody(r));
            JSONArray areas = new JSONArray();
            synchronized (forbidAreas) {
                for (JSONObject area : forbidAreas) {
                    areas.put(area);
                }
            }
            return ok().put("data", new JSONObject().put("uuid", ask.optString("cpOrderId")).put("forbidInfos", areas));
        });
    }

    /** Per asked path: the known accidents on its road links (link ids sent as the first id, then offsets). */
    private String accidents(Request r) throws Exception {
        return checked(r, () -> {
            JSONArray paths = new JSONObject(plainBody(r)).optJSONArray("paths");
            JSONArray data = new JSONArray();
            for (int i = 0; paths != null && i < paths.length(); i++) {
                JSONObject path = paths.getJSONObject(i);
                JSONArray links = path.optJSONArray("linkIds");
                JSONArray events = new JSONArray();
                long link = 0;
                for (int j = 0; links != null && j < links.length(); j++) {
                    link = j == 0 ? links.optLong(0) : link + links.optLong(j);
                    JSONObject event = accidents.get(String.valueOf(link));
                    if (event != null) {
                        events.put(event);
                    }
                }
                data.put(new JSONObject().put("traceId", path.optString("traceId")).put("eventNum", events.length())
                        .put("eventInfos", events));
            }
            return ok().put("data", data);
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
                    : service.publish(to, null, msg.optString("msgType"), msg.optString("data"));
            return ok().put("data", new JSONObject().put("delivered", delivered));
        });
    }

    /** A driver's track: kept as the order's track; its position joins the order's history. */
    private String trackUpload(Request r) throws Exception {
        return checked(r, () -> {
            JSONObject track = new JSONObject(plainBody(r));
            JSONObject order = order(track.optString("id"));
            order.put("track", track);
            JSONObject point = new JSONObject().put("location", track.optString("position"))
                    .put("locatetime", SCTXUtil.parseCompactTime(track.optString("timestamp"))).put("speed", track.optDouble("speed", 0))
                    .put("direction", track.optDouble("direction", 0));
            synchronized (order) {
                JSONArray history = order.optJSONArray("history");
                order.put("history", (history == null ? new JSONArray() : history).put(point));
            }
            return ok();
        });
    }

    /** A passenger's position: the order's passenger, and the sub-order's in a car pool. */
    private String passengerUpload(Request r) throws Exception {
        return checked(r, () -> {
            JSONObject position = new JSONObject(plainBody(r));
            JSONObject order = order(position.optString("id"));
            order.put("passenger", position);
            synchronized (order) {
                JSONObject pool = order.optJSONObject("pool");
                order.put("pool", (pool == null ? new JSONObject() : pool).put(position.optString("subOrderId"), position));
            }
            return ok();
        });
    }

    /** The order's car-pool passengers (all, or the sub-orders asked for) and the last position uploaded. */
    private String userQuery(Request r) throws Exception {
        return checked(r, () -> {
            JSONObject order = order(r.params.get("id"));
            JSONObject last = order.optJSONObject("passenger");
            JSONObject pool = order.optJSONObject("pool");
            if (last == null || pool == null) {
                return ok();
            }
            String wanted = r.params.get("subOrderIds");
            JSONArray sharing = new JSONArray();
            for (java.util.Iterator<String> it = pool.keys(); it.hasNext(); ) {
                String sub = it.next();
                if (wanted == null || java.util.Arrays.asList(wanted.split(",")).contains(sub)) {
                    JSONObject p = pool.getJSONObject(sub);
                    sharing.put(new JSONObject().put("subOrderId", sub).put("location", p.optString("location"))
                            .put("accuracy", p.optString("accuracy")).put("time", p.optString("time")));
                }
            }
            return ok().put("data", new JSONObject().put("location", last.optString("location"))
                    .put("time", last.optString("time")).put("accuracy", last.optString("accuracy")).put("carSharing", sharing));
        });
    }

    /** The order's history (trname) between starttime and endtime, as one track. */
    private String trackSearch(Request r) throws Exception {
        return checked(r, () -> {
            JSONArray history = order(r.params.get("trname")).optJSONArray("history");
            long from = Long.parseLong(r.params.get("starttime"));
            long to = Long.parseLong(r.params.get("endtime"));
            JSONArray points = new JSONArray();
            for (int i = 0; history != null && i < history.length(); i++) {
                long t = history.getJSONObject(i).optLong("locatetime");
                if (t >= from && t <= to) {
                    points.put(history.getJSONObject(i));
                }
            }
            if (points.length() == 0) {
                return ok().put("data", new JSONObject().put("counts", 0));
            }
            JSONObject track = new JSONObject().put("trid", 1).put("trname", r.params.get("trname"))
                    .put("counts", points.length()).put("points", points);
            return ok().put("data", new JSONObject().put("counts", 1).put("tracks", new JSONArray().put(track)));
        });
    }

    private static LatLng latLng(String lonLat) {
        String[] p = lonLat.split(",");
        return new LatLng(Double.parseDouble(p[1]), Double.parseDouble(p[0]));
    }

    /** Candidate routes from start to end: the direct line and one through a point beside its middle. */
    private String routeCalc(Request r) throws Exception {
        return checked(r, () -> {
            LatLng start = latLng(r.params.get("start"));
            LatLng end = latLng(r.params.get("end"));
            LatLng aside = new LatLng((start.latitude + end.latitude) / 2 + 0.01, (start.longitude + end.longitude) / 2);
            JSONArray paths = new JSONArray();
            JSONObject computed = new JSONObject();
            order(r.params.get("orderID")).put("computed", computed).put("end", r.params.get("end"));
            List<List<LatLng>> lines = java.util.Arrays.asList(java.util.Arrays.asList(start, end),
                    java.util.Arrays.asList(start, aside, end));
            for (int i = 0; i < lines.size(); i++) {
                StringBuilder points = new StringBuilder();
                StringBuilder latLons = new StringBuilder();
                float length = 0;
                List<LatLng> line = lines.get(i);
                for (int j = 0; j < line.size(); j++) {
                    points.append(j > 0 ? ";" : "").append(line.get(j).longitude).append(',').append(line.get(j).latitude);
                    latLons.append(j > 0 ? ";" : "").append(line.get(j).latitude).append(',').append(line.get(j).longitude);
                    length += j > 0 ? AMapUtils.calculateLineDistance(line.get(j - 1), line.get(j)) : 0;
                }
                computed.put(r.params.get("orderID") + "-" + (i + 1), latLons.toString());
                paths.put(new JSONObject().put("routeID", r.params.get("orderID") + "-" + (i + 1))
                        .put("distance", (int) length).put("costTime", (int) (length / 10)).put("points", points));
            }
            return ok().put("data", new JSONObject().put("paths", paths.toString()));
        });
    }

    /** Render data for the order: its bound route as the route correlation, with the overlay items the order holds. */
    private String renders(Request r) throws Exception {
        return checked(r, () -> {
            JSONObject ask = new JSONObject(r.bodyText());
            JSONObject order = order(ask.optString("orderId"));
            JSONObject correlation = new JSONObject().put("routeId", order.optString("routeID"));
            if (order.has("overlays")) {
                correlation.put("overlayData", new JSONObject().put("items", order.getJSONArray("overlays")));
            }
            return ok().put("data", new JSONObject().put("orderId", ask.optString("orderId"))
                    .put("routeCorrelation", new JSONArray().put(correlation)));
        });
    }

    /** The user id of the order's passenger. */
    private String aosUser(Request r) throws Exception {
        return checked(r, () -> {
            JSONObject passenger = order(r.params.get("orderID")).optJSONObject("passenger");
            return passenger == null ? ok() : ok().put("data", new JSONObject().put("adiu", passenger.optString("id")));
        });
    }

    /** The share-API whitelist. */
    private String whitelist(Request r) throws Exception {
        return checked(r, () -> {
            JSONArray urls = new JSONArray();
            synchronized (shareApiPaths) {
                for (String path : shareApiPaths) {
                    urls.put(java.net.URLEncoder.encode(path, "UTF-8"));
                }
            }
            JSONObject pattern = new JSONObject().put("host", url()).put("whiteUrls", urls);
            return ok().put("data", new JSONObject().put("urlPattern", pattern));
        });
    }

    /** Fleet positions: each joins its vehicle's history. */
    private String vehicleUpload(Request r) throws Exception {
        return checked(r, () -> {
            JSONArray list = new JSONObject(r.bodyText()).getJSONObject("data").getJSONArray("vehicles");
            for (int i = 0; i < list.length(); i++) {
                JSONObject v = list.getJSONObject(i);
                vehicles.computeIfAbsent(v.optString("vehicleID"), k -> new JSONArray()).put(v);
            }
            return ok();
        });
    }

    /** Body {data:{orders:[..]}}: each order's last reported status, under the order it names. */
    private String orderUpload(Request r) throws Exception {
        return checked(r, () -> {
            JSONArray list = new JSONObject(r.bodyText()).getJSONObject("data").getJSONArray("orders");
            for (int i = 0; i < list.length(); i++) {
                order(list.getJSONObject(i).optString("orderId")).put("orderStatus", list.getJSONObject(i));
            }
            return ok();
        });
    }

    /** A vehicle's positions for an order between startTime and endTime, as one segment. */
    private String vehicleTrack(Request r) throws Exception {
        return checked(r, () -> {
            JSONArray all = vehicles.get(r.params.get("vehicleId"));
            long from = Long.parseLong(r.params.get("startTime"));
            long to = Long.parseLong(r.params.get("endTime"));
            JSONArray points = new JSONArray();
            float length = 0;
            LatLng last = null;
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject v = all.getJSONObject(i);
                long t = v.optLong("timestamp");
                String order = r.params.get("orderId");
                if (t >= from && t <= to && (order == null || order.equals(v.optString("orderID")))) {
                    LatLng at = latLng(v.optString("location"));
                    length += last == null ? 0 : AMapUtils.calculateLineDistance(last, at);
                    last = at;
                    points.put(new JSONObject().put("location", v.optString("location")).put("locatetime", t)
                            .put("speed", v.optDouble("speed")).put("direction", v.optDouble("direction")));
                }
            }
            JSONObject segment = new JSONObject().put("startTime", from).put("endTime", to).put("points", points)
                    .put("distance", (long) length);
            return ok().put("data", new JSONObject().put("startTime", from).put("endTime", to).put("distance", (long) length)
                    .put("tracks", new JSONArray().put(segment)));
        });
    }

    /** The WebSocket link: "connect", then messages whose info is a request (query, params, Base64 body) answered as over HTTP. */
    private String socketLink(Request r) throws Exception {
        JSONObject msg = new JSONObject(r.bodyText());
        if (!"message".equals(msg.optString("type"))) {
            return ok().toString();
        }
        JSONObject info = new JSONObject(msg.optString("info"));
        String path = "reportDriverLocation".equals(info.optString("query")) ? "v1/traffic/track/upload"
                : "v1/traffic/track/userinfo/upload";
        Request inner = new Request(path, new LinkedHashMap<>(PushServer.query(info.optString("params"))),
                info.optString("body").getBytes(StandardCharsets.UTF_8));
        requests.add(inner);
        return handlers.get(path).handle(inner);
    }
}
