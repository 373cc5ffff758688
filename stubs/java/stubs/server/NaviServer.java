// Stand-in for the navigation engine's traffic service: measures each segment of the route it is sent and rates it from its table of known jams.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST /ws/navigation/driving/traffic?path_id=..., body "lat,lon;lat,lon;...": answers
 * {"errcode":0,"data":{"routeExt":"pathId:length","length":m,"traffic":[{"length":m,"status":s},...]}},
 * status 3 for a segment whose middle lies in a known jam, else 1.
 * POST /ws/perception/open/platform/ (JSON with s_/e_ latitude and longitude, navigation_id, navi_route_links):
 * answers {"data":{"tbt":{"navigation_id":...,"paths":[{"path_id":...,"events":[{"lat","lon","radius"}...]}]}}} with
 * the known jams inside the box of start and end.
 */
public class NaviServer {
    /** Known jams: {lat, lon, radius in metres}. */
    public final List<double[]> jams = Collections.synchronizedList(new ArrayList<>());
    /** Path and query of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;

    public NaviServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ws/navigation/driving/traffic", this::traffic);
        server.createContext("/ws/perception/open/platform/", this::dynamicInfo);
        server.start();
    }

    /** scheme://host:port of the server, for the engine's host setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void traffic(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestURI().getPath() + "?" + query);
        try (InputStream in = ex.getRequestBody()) {
            String[] pairs = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split(";");
            JSONArray traffic = new JSONArray();
            double total = 0;
            for (int i = 0; i + 1 < pairs.length; i++) {
                double[] a = point(pairs[i]);
                double[] b = point(pairs[i + 1]);
                double len = distance(a[0], a[1], b[0], b[1]);
                total += len;
                traffic.put(new JSONObject().put("length", Math.round(len)).put("status", jammed((a[0] + b[0]) / 2, (a[1] + b[1]) / 2) ? 3 : 1));
            }
            String pathId = params(query).get("path_id");
            JSONObject data = new JSONObject().put("routeExt", pathId + ":" + Math.round(total))
                    .put("length", Math.round(total)).put("traffic", traffic);
            reply(ex, 200, new JSONObject().put("errcode", 0).put("data", data).toString());
        } catch (Exception e) {
            reply(ex, 400, "{\"errcode\":1}");
        }
    }

    private void dynamicInfo(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery());
        try (InputStream in = ex.getRequestBody()) {
            JSONObject req = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            double startLat = req.getDouble("s_latitude"), startLon = req.getDouble("s_longitude");
            double endLat = req.getDouble("e_latitude"), endLon = req.getDouble("e_longitude");
            JSONArray events = new JSONArray();
            synchronized (jams) {
                for (double[] j : jams) {
                    if (j[0] >= Math.min(startLat, endLat) && j[0] <= Math.max(startLat, endLat) && j[1] >= Math.min(startLon, endLon) && j[1] <= Math.max(startLon, endLon)) {
                        events.put(new JSONObject().put("lat", j[0]).put("lon", j[1]).put("radius", j[2]));
                    }
                }
            }
            JSONArray paths = new JSONArray();
            JSONArray links = req.getJSONArray("navi_route_links");
            for (int i = 0; i < links.length(); i++) {
                paths.put(new JSONObject().put("path_id", links.getJSONObject(i).get("path_id")).put("events", events));
            }
            JSONObject tbt = new JSONObject().put("navigation_id", req.optString("navigation_id")).put("paths", paths);
            reply(ex, 200, new JSONObject().put("errcode", 0).put("data", new JSONObject().put("tbt", tbt)).toString());
        } catch (Exception e) {
            reply(ex, 400, "{\"errcode\":1}");
        }
    }

    private boolean jammed(double lat, double lon) {
        synchronized (jams) {
            for (double[] j : jams) {
                if (distance(lat, lon, j[0], j[1]) <= j[2]) {
                    return true;
                }
            }
        }
        return false;
    }

    private static double[] point(String pair) {
        String[] ll = pair.split(",");
        return new double[] {Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    out.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return out;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
