// Stand-in for the navigation engine: a route is a polyline through start, way points and end (haversine length, a plain speed for time); each fix reports progress along it to the observers, and it reads out the guidance and the traffic ahead.
package com.autonavi.amap.navicore;

import com.autonavi.ae.guide.CalcRouteInfo;
import com.autonavi.ae.guide.DynamicInfo;
import com.autonavi.ae.guide.ExitDirectionInfo;
import com.autonavi.ae.guide.NaviInfo;
import com.autonavi.ae.guide.NaviNetworkRequest;
import com.autonavi.ae.guide.NaviTravelDistanceInfo;
import com.autonavi.ae.guide.SoundInfo;
import com.autonavi.ae.eyrie.TextureWrapper;
import com.autonavi.ae.maps.CoreMapOperatorStatus;
import com.autonavi.ae.pos.LocInfo;
import com.autonavi.ae.route.Route;
import com.autonavi.ae.route.TravelRoute;
import com.autonavi.amap.navicore.eyrie.AMapEyrieDestoryObserver;
import com.autonavi.amap.navicore.eyrie.AMapNaviCoreEyrieObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes, matching, the emulator and the read-outs all run here in Java, on the caller's thread or
 * the emulator thread. A route is built from straight segments between the given points, and each
 * fix is matched to the nearest of those segments. A real navigation engine plans routes over its
 * road data instead.
 */
public class AMapNaviCoreManager {
    public static final int TYPE_DRIVE = 1, TYPE_RIDE = 2, TYPE_WALK = 3, TYPE_EBIKE = 4;
    public static final int STATE_START_ERROR = 3, STATE_END_ERROR = 6, STATE_FAILED = 13, STATE_TOO_LONG = 19;
    public static final int STOP_ARRIVED = 0, STOP_BY_USER = 1;
    /**
     * Travel times come from one fixed speed per type, indexed by the TYPE_ constants, with index
     * 0 unused. For example, a 9 000 m drive at 40/3.6 ≈ 11.1 m/s gives 810 s. Neither traffic nor
     * road kind changes the estimate, unlike a real navigation engine.
     */
    private static final double[] SPEED_MPS = {0, 40 / 3.6, 15 / 3.6, 5 / 3.6, 20 / 3.6};
    private static final double ARRIVE_METERS = 20, YAW_METERS = 50;
    /** The engine's traffic service: it answers the traffic status of each segment of a drive route. */
    public static final String TRAFFIC_URL = "https://navi.service.invalid/ws/navigation/driving/traffic";

    private static boolean customCloudControl;
    private static final List<String> TBT_OPT_RECORDS = new ArrayList<>();

    private AMapNaviCoreObserver observer;
    private AMapNaviCoreEyrieObserver eyrieObserver;
    private AMapEyrieDestoryObserver destroyObserver;
    private final Map<Integer, int[]> restrictions = new HashMap<>();
    private final Map<String, Object> config = new HashMap<>();
    private final Map<Long, Route> routes = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private final List<Integer> mapIds = new ArrayList<>();
    private static final int[] TEXTURE_IDS = {10001, 10002, 10003, 10004};
    private final Map<Integer, TextureWrapper> textures = new HashMap<>();
    private final Map<Integer, byte[]> responses = new HashMap<>();
    private final Map<Integer, Long> trafficRequests = new HashMap<>();
    private final Map<Long, byte[]> trafficAnswers = new HashMap<>();
    private int nextRequestId = 1;
    private Route current;
    private int currentType = TYPE_DRIVE;
    private long nextPathId = 1;
    private int serial;
    private int naviState = -1;
    private int naviType;
    private boolean paused;
    private long naviStartMs;
    private int passedVias;
    private double[] lastFix;
    private int remainMeters;
    private int emulatorKmh = 60;
    private double emulatorMeters;
    private ScheduledExecutorService emulator;

    public static void setCustomCloudControlEnable(boolean enable) { customCloudControl = enable; }
    public static boolean isCustomCloudControlEnable() { return customCloudControl; }

    public static void recordTbtOptMsg(long time, int module, int type, String msg) {
        synchronized (TBT_OPT_RECORDS) {
            TBT_OPT_RECORDS.add(time + "," + module + "," + type + "," + msg);
        }
    }

    public synchronized void setNaviCoreObserver(AMapNaviCoreObserver observer) { this.observer = observer; }
    /** The renderer's observer; the textures the route is drawn with (car, start, end, way point) are loaded through it. */
    public void setEyrieObserver(AMapNaviCoreEyrieObserver observer) {
        Map<Integer, TextureWrapper> loaded = new HashMap<>();
        for (int id : TEXTURE_IDS) {
            TextureWrapper t = observer.loadTextureData(0, id);
            if (t != null) {
                loaded.put(id, t);
            }
        }
        synchronized (this) {
            eyrieObserver = observer;
            textures.putAll(loaded);
        }
    }

    public synchronized TextureWrapper getTexture(int id) { return textures.get(id); }
    public synchronized void setEyrieDestoryObserver(AMapEyrieDestoryObserver observer) { this.destroyObserver = observer; }

    /** The renderer draws into the map of this engine id until it is destroyed. */
    public synchronized void attachMapView(int engineId) {
        mapIds.add(engineId);
    }

    /** Distance limit (km) of one restriction type: 1 ride, 2 walk, 5 truck. */
    public synchronized void setCalRouteRestriction(int type, boolean enable, int maxKm) {
        restrictions.put(type, new int[] {enable ? 1 : 0, maxKm});
    }

    public synchronized int getCalRouteRestriction(int type) {
        int[] r = restrictions.get(type);
        return r == null || r[0] == 0 ? -1 : r[1];
    }

    public synchronized void setConfig(String key, Object value) { config.put(key, value); }
    public synchronized Object getConfig(String key) { return config.get(key); }

    public synchronized void recordEvent(String kind, int typeId, String id, String value) {
        events.add(kind + ":" + typeId + ":" + id + ":" + value);
    }

    public synchronized List<String> getEvents() { return new ArrayList<>(events); }

    /** An answer to one of the engine's requests (code 100 = received); a traffic answer refreshes the light bar. */
    public void receiveNetworkData(int requestId, int code, byte[] body, String text, byte[] extra) {
        boolean traffic;
        synchronized (this) {
            responses.put(requestId, code == 100 ? body : null);
            Long pathId = trafficRequests.remove(requestId);
            traffic = pathId != null && code == 100;
            if (traffic) {
                trafficAnswers.put(pathId, body);
            }
        }
        AMapNaviCoreObserver o = observer;
        if (traffic && o != null) {
            o.onHasUpdateTMCLightBar();
        }
    }

    public synchronized byte[] getResponse(int requestId) { return responses.get(requestId); }

    /** The segments of a route as its latest traffic answer rates them: {length in metres, status}; none without one. */
    public synchronized int[][] getTrafficStatus(long pathId) {
        byte[] answer = trafficAnswers.get(pathId);
        if (answer == null) {
            return new int[0][];
        }
        try {
            JSONArray traffic = new JSONObject(new String(answer, java.nio.charset.StandardCharsets.UTF_8))
                    .getJSONObject("data").getJSONArray("traffic");
            int[][] out = new int[traffic.length()][];
            for (int i = 0; i < out.length; i++) {
                out[i] = new int[] {traffic.getJSONObject(i).getInt("length"), traffic.getJSONObject(i).getInt("status")};
            }
            return out;
        } catch (JSONException e) {
            return new int[0][];
        }
    }

    /**
     * Calculates a route through points (lat,lon pairs: start, way points, end). The result goes
     * to the independent observer when one is given, else it becomes the guided route.
     */
    public boolean calculateRoute(int type, double[] points, int strategy, IndependentRouteObserver independent) {
        CalcRouteInfo error = null;
        Route route = null;
        synchronized (this) {
            int state = check(type, points);
            if (state == 0) {
                route = build(type, points, strategy);
                int limitKm = getCalRouteRestriction(type == TYPE_RIDE || type == TYPE_EBIKE ? 1 : type == TYPE_WALK ? 2
                        : config.get("truck") != null ? 5 : -1);
                if (limitKm > 0 && route.getLength() > limitKm * 1000) {
                    state = STATE_TOO_LONG;
                    route = null;
                }
            }
            if (route == null) {
                error = new CalcRouteInfo();
                error.type = type;
                error.mode = type;
                error.state = state;
                error.errorCode = state;
                error.stateText = state == STATE_START_ERROR ? "start error" : state == STATE_END_ERROR ? "end error"
                        : state == STATE_TOO_LONG ? "distance over limit" : "calculation failed";
            } else {
                routes.put(route.getPathId(), route);
                if (independent == null) {
                    current = route;
                    currentType = type;
                    passedVias = 0;
                }
            }
        }
        if (independent != null) {
            if (error != null) {
                independent.onNewRouteError(error);
            } else if (route instanceof TravelRoute) {
                independent.onNewTravelRouteSuccess(new TravelRoute[] {(TravelRoute) route}, route.getPathId());
            } else {
                independent.onNewDriveRouteSuccess(new Route[] {route}, route.getPathId());
            }
        } else {
            AMapNaviCoreObserver o = observer;
            if (o != null) {
                if (error != null) {
                    o.onNewRouteError(error);
                } else {
                    o.onUpdateNotMutiRouteData(++serial, (int) route.getPathId(), 0);
                    if (type == TYPE_DRIVE && Boolean.TRUE.equals(getConfig("traffic"))) {
                        o.onRequestSend(trafficRequest(route));
                    }
                }
            }
        }
        return true;
    }

    /** Asks the traffic service about the route: path id in the parameters, the points ("lat,lon;...") as the body. */
    private synchronized NaviNetworkRequest trafficRequest(Route route) {
        NaviNetworkRequest req = new NaviNetworkRequest();
        req.isRouteRequest = true;
        req.serverType = 2;
        req.reqId = nextRequestId++;
        req.url = TRAFFIC_URL;
        req.requestParameters = "{\"path_id\":\"" + route.getPathId() + "\"}";
        StringBuilder sb = new StringBuilder();
        double[] p = route.getPoints();
        for (int i = 0; i < p.length; i += 2) {
            sb.append(i == 0 ? "" : ";").append(p[i]).append(',').append(p[i + 1]);
        }
        req.data = sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        trafficRequests.put(req.reqId, route.getPathId());
        return req;
    }

    private int check(int type, double[] points) {
        if (points == null || points.length < 4 || type < TYPE_DRIVE || type > TYPE_EBIKE) {
            return STATE_FAILED;
        }
        if (!valid(points[0], points[1])) {
            return STATE_START_ERROR;
        }
        for (int i = 2; i < points.length; i += 2) {
            if (!valid(points[i], points[i + 1])) {
                return STATE_END_ERROR;
            }
        }
        return 0;
    }

    private static boolean valid(double lat, double lon) {
        return !Double.isNaN(lat) && !Double.isNaN(lon) && Math.abs(lat) <= 90 && Math.abs(lon) <= 180;
    }

    private Route build(int type, double[] points, int strategy) {
        int n = points.length / 2;
        int[] vias = new int[Math.max(0, n - 2)];
        for (int i = 0; i < vias.length; i++) {
            vias[i] = i + 1;
        }
        double length = 0;
        for (int i = 1; i < n; i++) {
            length += distance(points[2 * i - 2], points[2 * i - 1], points[2 * i], points[2 * i + 1]);
        }
        int time = (int) Math.round(length / SPEED_MPS[type]);
        long id = nextPathId++;
        return type == TYPE_DRIVE ? new Route(id, strategy, points.clone(), vias, (int) Math.round(length), time)
                : new TravelRoute(id, type, points.clone(), vias, (int) Math.round(length), time);
    }

    public synchronized Route getRoute(long pathId) { return routes.get(pathId); }
    public synchronized Route getCurrentRoute() { return current; }

    /** Makes a calculated route the guided one; false if there is no such route. */
    public boolean selectRoute(long pathId) {
        AMapNaviCoreObserver o;
        synchronized (this) {
            Route r = routes.get(pathId);
            if (r == null) {
                return false;
            }
            current = r;
            currentType = r instanceof TravelRoute ? ((TravelRoute) r).getRouteType() : TYPE_DRIVE;
            o = observer;
        }
        if (o != null) {
            o.onUpdateCurrentRoute(0, false);
        }
        return true;
    }

    /** Checks a route against the restricted areas the engine holds (none in this stand-in): success, no detail, no areas. */
    public void checkRestrictArea(long pathId, RestrictAreaInfoObserver observer) {
        boolean known = getRoute(pathId) != null;
        observer.onRestrictAreaInfoResult(known, known ? "" : "no such route", "[]");
    }

    /** The last fix as lat,lon, or null before the first one. */
    public synchronized double[] getLastFix() { return lastFix == null ? null : lastFix.clone(); }

    public synchronized int getNaviState() { return naviState; }
    public synchronized int getNaviType() { return naviType; }
    public synchronized int getNaviDuration() {
        return naviState == -1 ? 0 : (int) ((System.currentTimeMillis() - naviStartMs) / 1000);
    }

    /** Starts guiding along the current route: 1 with fixes, 2 emulated. */
    public boolean startNavi(int type) {
        AMapNaviCoreObserver o;
        Route r;
        synchronized (this) {
            if (current == null || naviState != -1 || (type != 1 && type != 2)) {
                return false;
            }
            naviState = type;
            naviType = type;
            paused = false;
            passedVias = 0;
            naviStartMs = System.currentTimeMillis();
            remainMeters = current.getLength();
            o = observer;
            r = current;
        }
        speak(o, "开始导航，全程" + r.getLength() + "米");
        Object hailing = getConfig("online_car_hailing");
        if (o != null && hailing instanceof Integer && (Integer) hailing > 0) {
            DynamicInfo info = dynamicInfo(r, type);
            new Thread(() -> o.onRequestDynamicInfo(info), "navi-engine").start();
        }
        if (type == 2) {
            startEmulator();
        }
        return true;
    }

    /** What the engine asks the dynamic-info service about at the start of a ride-hailing guidance. */
    private static DynamicInfo dynamicInfo(Route r, int type) {
        double[] p = r.getPoints();
        DynamicInfo info = new DynamicInfo();
        info.dynamic_scene = 1;
        info.s_latitude = p[0];
        info.s_longitude = p[1];
        info.e_latitude = p[p.length - 2];
        info.e_longitude = p[p.length - 1];
        info.navigation_type = type;
        info.navigation_id = "navi-" + r.getPathId();
        info.scenes = new String[] {"online_car_hailing"};
        info.path_ids = new long[] {r.getPathId()};
        return info;
    }

    public void stopNavi() {
        synchronized (this) {
            naviState = -1;
            stopEmulator();
        }
    }

    public synchronized void pauseNavi() { paused = naviState != -1; }
    public synchronized void resumeNavi() { paused = false; }
    public synchronized void setEmulatorSpeed(int kmh) { if (kmh > 0) emulatorKmh = kmh; }

    public void playTts(SoundInfo info) {
        AMapNaviCoreObserver o = observer;
        if (o != null) {
            o.onPlayTTS(info);
        }
    }

    /** Reads out the guidance (the distance left) while guiding; false when not guiding. */
    public boolean readNaviInfo() {
        AMapNaviCoreObserver o;
        int left;
        synchronized (this) {
            if (naviState == -1) {
                return false;
            }
            o = observer;
            left = remainMeters;
        }
        speak(o, "距离目的地还有" + left + "米");
        return true;
    }

    /** Reads out the traffic of the guided route's next metres from its latest traffic answer; false without one. */
    public boolean readTrafficInfo(int distance) {
        AMapNaviCoreObserver o;
        int[][] statuses;
        int from;
        synchronized (this) {
            if (naviState == -1) {
                return false;
            }
            o = observer;
            statuses = getTrafficStatus(current.getPathId());
            from = current.getLength() - remainMeters;
        }
        if (statuses.length == 0) {
            return false;
        }
        int worst = 0, at = 0;
        for (int[] s : statuses) {
            if (at + s[0] > from && at < from + distance) {
                worst = Math.max(worst, s[1]);
            }
            at += s[0];
        }
        speak(o, "前方" + distance + "米" + (worst > 1 ? "有拥堵" : "道路畅通"));
        return true;
    }

    private static void speak(AMapNaviCoreObserver o, String text) {
        if (o != null) {
            SoundInfo s = new SoundInfo();
            s.text = text;
            s.type = 1;
            o.onPlayTTS(s);
        }
    }

    /** A fix (speed in m/s). While guiding with fixes it is matched to the route and progress is reported. */
    public void setLocation(int code, double lat, double lon, float speed, float bearing, float accuracy, long time) {
        synchronized (this) {
            lastFix = new double[] {lat, lon};
            if (naviState != 1 || paused || current == null) {
                return;
            }
        }
        progress(lat, lon, speed, bearing, time);
    }

    private void progress(double lat, double lon, float speed, float bearing, long time) {
        AMapNaviCoreObserver o;
        AMapNaviCoreEyrieObserver eyrie;
        Route r;
        int type;
        double[] match;
        List<Integer> passed = new ArrayList<>();
        boolean yaw;
        int remain;
        synchronized (this) {
            r = current;
            type = naviType;
            o = observer;
            eyrie = eyrieObserver;
            match = match(r, lat, lon);
            remain = remainMeters = (int) Math.max(0, Math.round(r.getLength() - match[2]));
            yaw = match[4] > YAW_METERS && naviState == 1;
            double[] pts = r.getPoints();
            int[] vias = r.getWayPointIndexes();
            while (passedVias < vias.length && match[2] + ARRIVE_METERS >= along(pts, vias[passedVias])) {
                passed.add(passedVias++);
            }
        }
        if (o == null) {
            return;
        }
        if (yaw) {
            reroute(o, r, lat, lon);
            return;
        }
        LocInfo loc = new LocInfo();
        loc.lat = match[0];
        loc.lon = match[1];
        loc.speed = speed * 3.6f;
        loc.course = bearing;
        loc.ticktime = time;
        loc.curSegIdx = (int) match[3];
        loc.curLinkIdx = (int) match[3];
        loc.onGuideRoad = true;
        o.onLocInfoUpdate(loc);
        for (int via : passed) {
            o.onUpdateViaPass(via);
        }
        NaviInfo info = new NaviInfo();
        info.pathID = r.getPathId();
        info.type = type;
        info.curSegIdx = (int) match[3];
        info.curLinkIdx = (int) match[3];
        info.curPointIdx = (int) match[3];
        info.routeRemainDist = remain;
        info.routeRemainTime = (int) Math.round(remain / SPEED_MPS[currentType]);
        info.segmentRemainDist = (int) Math.round(along(r.getPoints(), (int) match[3] + 1) - match[2]);
        o.onUpdateNaviInfo(new NaviInfo[] {info}, new ExitDirectionInfo(), new NaviTravelDistanceInfo());
        if (eyrie != null) {
            CoreMapOperatorStatus status = new CoreMapOperatorStatus();
            status.mapCenterLat = match[0];
            status.mapCenterLon = match[1];
            status.isMapCenterValid = true;
            status.mapAngle = bearing;
            status.isMapAngleValid = true;
            eyrie.setMapStatus(status);
        }
        if (remain <= ARRIVE_METERS) {
            synchronized (this) {
                naviState = -1;
                stopEmulator();
            }
            speak(o, "到达目的地，本次导航结束");
            o.onNaviStop(type, STOP_ARRIVED);
        }
    }

    private void reroute(AMapNaviCoreObserver o, Route r, double lat, double lon) {
        o.onReroute(serial + 1);
        double[] pts = r.getPoints();
        int[] vias = r.getWayPointIndexes();
        int left = vias.length - passedVias;
        double[] points = new double[4 + 2 * left];
        points[0] = lat;
        points[1] = lon;
        for (int i = 0; i < left; i++) {
            points[2 + 2 * i] = pts[2 * vias[passedVias + i]];
            points[3 + 2 * i] = pts[2 * vias[passedVias + i] + 1];
        }
        points[points.length - 2] = pts[pts.length - 2];
        points[points.length - 1] = pts[pts.length - 1];
        calculateRoute(currentType, points, r.getStrategy(), null);
    }

    /** Nearest point of the route: lat, lon, metres along, segment index, distance off the route. */
    private static double[] match(Route r, double lat, double lon) {
        double[] p = r.getPoints();
        double[] best = null;
        double travelled = 0;
        for (int i = 0; i + 3 < p.length; i += 2) {
            double segLen = distance(p[i], p[i + 1], p[i + 2], p[i + 3]);
            double kx = Math.cos(Math.toRadians(p[i]));
            double dx = (p[i + 3] - p[i + 1]) * kx, dy = p[i + 2] - p[i];
            double px = (lon - p[i + 1]) * kx, py = lat - p[i];
            double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, (px * dx + py * dy) / (dx * dx + dy * dy)));
            double mLat = p[i] + t * (p[i + 2] - p[i]), mLon = p[i + 1] + t * (p[i + 3] - p[i + 1]);
            double off = distance(lat, lon, mLat, mLon);
            if (best == null || off < best[4]) {
                best = new double[] {mLat, mLon, travelled + t * segLen, i / 2, off};
            }
            travelled += segLen;
        }
        return best;
    }

    private static double along(double[] p, int pointIndex) {
        double d = 0;
        for (int i = 0; i < pointIndex && 2 * i + 3 < p.length; i++) {
            d += distance(p[2 * i], p[2 * i + 1], p[2 * i + 2], p[2 * i + 3]);
        }
        return d;
    }

    /** Haversine distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private void startEmulator() {
        emulatorMeters = 0;
        emulator = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "navi-emulator");
            t.setDaemon(true);
            return t;
        });
        emulator.scheduleAtFixedRate(this::emulatorStep, 1, 1, TimeUnit.SECONDS);
    }

    private void emulatorStep() {
        double[] pos;
        synchronized (this) {
            if (naviState != 2 || paused || current == null) {
                return;
            }
            emulatorMeters += emulatorKmh / 3.6;
            pos = pointAt(current.getPoints(), emulatorMeters);
        }
        progress(pos[0], pos[1], emulatorKmh / 3.6f, 0, System.currentTimeMillis());
    }

    private static double[] pointAt(double[] p, double meters) {
        double left = meters;
        for (int i = 0; i + 3 < p.length; i += 2) {
            double seg = distance(p[i], p[i + 1], p[i + 2], p[i + 3]);
            if (left <= seg && seg > 0) {
                double t = left / seg;
                return new double[] {p[i] + t * (p[i + 2] - p[i]), p[i + 1] + t * (p[i + 3] - p[i + 1])};
            }
            left -= seg;
        }
        return new double[] {p[p.length - 2], p[p.length - 1]};
    }

    private void stopEmulator() {
        if (emulator != null) {
            emulator.shutdownNow();
            emulator = null;
        }
    }

    /** Stops, lets go of the map views (their owner is told, to destroy them) and drops all state. */
    public void destroy() {
        stopNavi();
        AMapEyrieDestoryObserver o = destroyObserver;
        for (int id : new ArrayList<>(mapIds)) {
            if (o != null) {
                o.onDestroyMapView(id);
            }
        }
        synchronized (this) {
            mapIds.clear();
            observer = null;
            eyrieObserver = null;
            destroyObserver = null;
            routes.clear();
            current = null;
        }
    }
}
