/*
 * Wraps an AMapNaviCoreManager and carries the public calls into it, either as direct core calls
 * or as setConfig key and value pairs; methods test the core for null first because destroy clears
 * it. The constructor makes NaviCoreObserverImpl the core's observer and the MapViewRegistry its
 * destroy observer, then registers the engine with NaviEventHandler. Every calculation flattens
 * its points into one lat/lon double array, start first and end last, and a missing start falls
 * back to the last fix. POI calculations store the request in fields and queue a PoiRouteTask on
 * TaskExecutor. Sensor readings arrive through ISensorListener.
 */
package com.amap.api.navi.core;

import android.content.Context;

import com.amap.api.col.nightmode.NaviMapView;
import com.amap.api.col.nightmode.TaskExecutor;
import com.amap.api.location.AMapLocation;
import com.amap.api.navi.AMapNaviIndependentRouteListener;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviNetWorkProxy;
import com.amap.api.navi.AMapNaviRestrictAreaInfoListener;
import com.amap.api.navi.AimlessModeListener;
import com.amap.api.navi.ParallelRoadListener;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviPathGroup;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.api.navi.model.NaviPoi;
import com.amap.api.navi.model.search.LatLonPoint;
import com.amap.api.navi.model.search.PoiItem;
import com.amap.location.support.signal.sensor.ISensorListener;
import com.autonavi.ae.guide.SoundInfo;
import com.autonavi.ae.route.Route;
import com.autonavi.amap.navicore.AMapNaviCoreManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The Java side of the navigation engine: it owns the engine, registers the observers that turn
 * its events into app callbacks, resolves the POIs of a calculation into coordinates and keeps
 * the app's listeners.
 */
public final class NaviEngine implements ISensorListener {
    /**
     * Alias of the core's drive type; used for driving calculations, for recalculating a route
     * that is not a TravelRoute and for independent routes given a type of zero or less.
     */
    private static final int DRIVE = AMapNaviCoreManager.TYPE_DRIVE;
    /**
     * Volatile, so a change is seen by any thread reading isInnerOptRecordEnabled without a lock;
     * it starts false.
     */
    private static volatile boolean innerOptRecord = false;

    /**
     * The application context, taken in the constructor, so neither the engine nor the callback
     * objects built from it keep an Activity alive.
     */
    private final Context context;
    /**
     * Not final: destroy sets core and observer to null, so methods test them first and then do
     * nothing or return false, null, 0 or -1.
     */
    private AMapNaviCoreManager core;
    private NaviCoreObserverImpl observer;
    /**
     * Given to the core as its destroy observer and filled by setNaviMapView with the map of each
     * view shown.
     */
    private final MapViewRegistry mapViews = new MapViewRegistry();
    /**
     * Copy-on-write lists let callbacks iterate, as callbackResultOf does on the event handler,
     * while other threads add or remove listeners, with no ConcurrentModificationException.
     */
    private final List<AMapNaviListener> naviListeners = new CopyOnWriteArrayList<>();
    private final List<ParallelRoadListener> parallelRoadListeners = new CopyOnWriteArrayList<>();
    private final List<AimlessModeListener> aimlessModeListeners = new CopyOnWriteArrayList<>();
    private final List<NaviInterceptListener> interceptListeners = new CopyOnWriteArrayList<>();
    private GuideStateListener stateListener;
    private AMapNaviNetWorkProxy networkProxy;
    /**
     * Never null: setOnlineCarHailingType replaces null with NONE, and isShareBizScene compares
     * against NONE.
     */
    private AMapNaviOnlineCarHailingType carHailingType = AMapNaviOnlineCarHailingType.NONE;

    // The POI calculation in progress; a PoiRouteTask only goes on while it is still the latest.
    private NaviPoi startPoi;
    /**
     * These five request fields are written together under startPoiTask's lock and read back
     * through the static getters getStartPoi, getEndPoi, getWayPois, getStrategy and getPushJson.
     */
    private NaviPoi endPoi;
    private List<NaviPoi> wayPois;
    private int strategy;
    private JSONObject pushJson;

    public NaviEngine(Context context) {
        this.context = context.getApplicationContext();
        core = new AMapNaviCoreManager();
        observer = new NaviCoreObserverImpl(this.context, this);
        // setEngine comes last, after the core and both of its observers are wired.
        core.setNaviCoreObserver(observer);
        core.setEyrieDestoryObserver(mapViews);
        NaviEventHandler.setEngine(this);
    }

    List<AMapNaviListener> getNaviListeners() { return naviListeners; }
    List<ParallelRoadListener> getParallelRoadListeners() { return parallelRoadListeners; }
    List<AimlessModeListener> getAimlessModeListeners() { return aimlessModeListeners; }
    /**
     * These three return null or 0 once destroy has cleared the core.
     */
    Route getCoreRoute(long pathId) { return core == null ? null : core.getRoute(pathId); }
    Route getCoreCurrentRoute() { return core == null ? null : core.getCurrentRoute(); }
    int getCoreNaviType() { return core == null ? 0 : core.getNaviType(); }

    /** Guidance ended inside the engine (arrival). */
    void onGuidanceStopped() {
        // observer is null after destroy, so an arrival reported then is dropped.
        if (observer != null) {
            observer.stopNavi();
        }
    }

    /** Shows the session on a navigation map: the renderer moves its camera and may release its map. */
    public void setNaviMapView(NaviMapView view) {
        // Needs both a core and a view. The core gets a new NaviEyrieObserver for this view,
        // mapViews records the view's map so the destroy observer knows it, and the core is then
        // attached to the map by its native engine id.
        if (core != null && view != null) {
            core.setEyrieObserver(new NaviEyrieObserver(context, view));
            mapViews.addMapView(view.getMapView());
            core.attachMapView(view.getMap().getNativeMapEngineID());
        }
    }

    /**
     * The common path for settings: one key and value for the core, silently dropped once the core
     * is gone.
     */
    public void setConfig(String key, Object value) {
        if (core != null) {
            core.setConfig(key, value);
        }
    }

    public void setStateListener(GuideStateListener listener) { stateListener = listener; }
    public void setRequestGridCross(boolean enable) { setConfig("grid_cross", enable); }
    public void setCalRouteRestriction(int type, boolean enable, int max) { if (core != null) core.setCalRouteRestriction(type, enable, max); }
    public void setExternalCloudControlEnable(boolean enable) { setConfig("external_cloud_control", enable); }

    public void setInnerCloudControlConfig(boolean yawOpt, boolean routingTiles, boolean carNetwork, boolean networkOpt,
                                           boolean snr, boolean beltway, boolean simpleLog, boolean detailWrite,
                                           boolean detailUpload) {
        // The nine flags travel as one array in parameter order, yawOpt at index 0 through
        // detailUpload at index 8, so reordering the array changes the position each flag lands
        // in.
        setConfig("inner_cloud_control", new boolean[] {yawOpt, routingTiles, carNetwork, networkOpt, snr, beltway,
                simpleLog, detailWrite, detailUpload});
    }

    public void destroy() {
        NaviEventHandler.clearEngine(this);
        if (core != null) {
            core.destroy();
            core = null;
        }
        if (observer != null) {
            observer.destroy();
            observer = null;
        }
        // The lists are final, so they are emptied rather than dropped; no listener stays
        // registered after destroy.
        naviListeners.clear();
        parallelRoadListeners.clear();
        aimlessModeListeners.clear();
        interceptListeners.clear();
    }

    public String getGuideInfo() {
        // Builds the JSON by hand: state 1 and duration 300 give {"state":1,"duration":300}; null
        // once the core is gone.
        return core == null ? null : "{\"state\":" + core.getNaviState() + ",\"duration\":" + core.getNaviDuration() + "}";
    }

    public String getRoadInfo() {
        // fix[0] is latitude and fix[1] longitude, the order the route arrays use; null with no
        // core or no fix.
        double[] fix = core == null ? null : core.getLastFix();
        return fix == null ? null : "{\"lat\":" + fix[0] + ",\"lon\":" + fix[1] + "}";
    }

    public String getRouteInfo() {
        Route r = getCoreCurrentRoute();
        return r == null ? null
                : "{\"pathId\":" + r.getPathId() + ",\"length\":" + r.getLength() + ",\"time\":" + r.getTime() + "}";
    }

    public void pauseNavi() { if (core != null) core.pauseNavi(); }
    public void resumeNavi() { if (core != null) core.resumeNavi(); }

    public void stopNavi() {
        // A state of -1 is the not-navigating value isNavigating also tests, so stopping an idle
        // session does nothing; the observer is told only after the core has stopped.
        if (core != null && core.getNaviState() != -1) {
            core.stopNavi();
            observer.stopNavi();
        }
    }

    /** Stops guidance and drops the calculated routes. */
    public void finishNavi() {
        // Routes are released even when no guidance was running, since stopNavi then returns
        // quietly.
        stopNavi();
        if (observer != null) {
            observer.releaseRoute();
        }
    }

    public boolean readNaviInfo() { return core != null && core.readNaviInfo(); }
    public boolean readTrafficInfo(int distance) { return core != null && core.readTrafficInfo(distance); }

    /** The traffic of the guided route, stretch by stretch in its order, from the engine's latest traffic answer. */
    public List<AMapTrafficStatus> getTrafficStatuses() {
        List<AMapTrafficStatus> out = new ArrayList<>();
        Route r = getCoreCurrentRoute();
        // Each int pair from the core becomes one AMapTrafficStatus(s[0], s[1]) in the core's
        // order; with no current route or no core the empty array gives an empty list, never null.
        for (int[] s : r == null ? new int[0][] : core.getTrafficStatus(r.getPathId())) {
            out.add(new AMapTrafficStatus(s[0], s[1]));
        }
        return out;
    }

    public AMapNaviPath getNaviPath() {
        // The public path is the amapNaviPath of the observer's current inner path; null after
        // destroy or before any route exists.
        NaviPath p = observer == null ? null : observer.getCurrentPath();
        return p == null ? null : p.amapNaviPath;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        // A new map on each call, keyed as the observer's path map, so callers may change it
        // freely; empty after destroy.
        HashMap<Integer, AMapNaviPath> out = new HashMap<>();
        if (observer != null) {
            for (Map.Entry<Integer, NaviPath> e : observer.getPathMap().entrySet()) {
                out.put(e.getKey(), e.getValue().amapNaviPath);
            }
        }
        return out;
    }

    public List<AMapNaviGuide> getNaviGuideList() { return observer == null ? null : observer.getNaviGuides(); }
    public int getNaviDuration() { return core == null ? -1 : core.getNaviDuration(); }
    public int getNaviState() { return core == null ? -1 : core.getNaviState(); }
    /**
     * getNaviState gives -1 without a core, so a destroyed engine reports that it is not
     * navigating.
     */
    public boolean isNavigating() { return getNaviState() != -1; }
    public void startAimlessMode(int mode) { setConfig("aimless_mode", mode); }
    /**
     * A mode of 0 turns cruise mode off.
     */
    public void stopAimlessMode() { setConfig("aimless_mode", 0); }
    public void switchParallelRoad(int type) { setConfig("parallel_road", type); }

    /** Calculates again from the last fix to the end of the current route. */
    public boolean reCalculateRoute(int strategy) {
        // Example: route points [la0, lo0, la1, lo1] with last fix [a, b] become [a, b, la1, lo1];
        // way points and end stay, only the start moves to where the vehicle is.
        Route r = getCoreCurrentRoute();
        if (r == null) {
            return false;
        }
        double[] p = r.getPoints();
        double[] fix = core.getLastFix();
        // Cloned so the route's own point array is not overwritten; with no fix the old start is
        // kept.
        double[] points = p.clone();
        if (fix != null) {
            points[0] = fix[0];
            points[1] = fix[1];
        }
        // A TravelRoute keeps its own route type; any other route is recalculated as driving.
        int type = r instanceof com.autonavi.ae.route.TravelRoute ? ((com.autonavi.ae.route.TravelRoute) r).getRouteType() : DRIVE;
        return core.calculateRoute(type, points, strategy, null);
    }

    public void setEmulatorNaviSpeed(int speed) { if (core != null) core.setEmulatorSpeed(speed); }
    public void setEmulatorEnabled(boolean enabled) { setConfig("emulator", enabled); }
    public boolean selectRouteId(int pathId) { return core != null && core.selectRoute(pathId); }
    public void selectMainPathId(long pathId) { if (core != null) core.selectRoute(pathId); }
    /**
     * Returns only whether a core exists, not whether the mode was accepted.
     */
    public boolean setBroadcastMode(int mode) { setConfig("broadcast_mode", mode); return core != null; }
    public void setRouteMode(int mode) { setConfig("route_mode", mode); }

    /**
     * Only the navigation list skips duplicates; the other adds accept the same listener twice,
     * leaving two entries, and each remove drops one occurrence.
     */
    public void addAMapNaviListener(AMapNaviListener l) { if (l != null && !naviListeners.contains(l)) naviListeners.add(l); }
    public void removeAMapNaviListener(AMapNaviListener l) { naviListeners.remove(l); }
    public void addParallelRoadListener(ParallelRoadListener l) { if (l != null) parallelRoadListeners.add(l); }
    public void removeParallelRoadListener(ParallelRoadListener l) { parallelRoadListeners.remove(l); }
    public void addAimlessModeListener(AimlessModeListener l) { if (l != null) aimlessModeListeners.add(l); }
    public void removeAimlessModeListener(AimlessModeListener l) { aimlessModeListeners.remove(l); }
    public void addListener(NaviInterceptListener l) { if (l != null) interceptListeners.add(l); }
    public void removeListener(NaviInterceptListener l) { interceptListeners.remove(l); }

    private double[] lastFix() {
        double[] fix = core == null ? null : core.getLastFix();
        // Without a core or a fix the start becomes a NaN pair rather than null, so points can
        // always copy it.
        return fix != null ? fix : new double[] {Double.NaN, Double.NaN};
    }

    /**
     * Packs start, way points and end into [startLat, startLon, way1Lat, way1Lon, ..., endLat,
     * endLon], 4 + 2n values; with one way point the array has 6, the way point at 2 and 3 and the
     * end at 4 and 5. A null end becomes NaN.
     */
    private static double[] points(double[] start, List<NaviLatLng> ways, NaviLatLng end) {
        int n = ways == null ? 0 : ways.size();
        double[] p = new double[4 + 2 * n];
        p[0] = start[0];
        p[1] = start[1];
        for (int i = 0; i < n; i++) {
            p[2 + 2 * i] = ways.get(i).getLatitude();
            p[3 + 2 * i] = ways.get(i).getLongitude();
        }
        p[p.length - 2] = end == null ? Double.NaN : end.getLatitude();
        p[p.length - 1] = end == null ? Double.NaN : end.getLongitude();
        return p;
    }

    private static double[] latLon(NaviLatLng l) {
        // Null becomes a NaN pair, matching lastFix.
        return l == null ? new double[] {Double.NaN, Double.NaN} : new double[] {l.getLatitude(), l.getLongitude()};
    }

    public boolean calculateRouteToEnd(NaviLatLng end, int type) {
        // Starts at the last fix with strategy 0 and no callback; type selects the core's travel
        // mode.
        return core != null && core.calculateRoute(type, points(lastFix(), null, end), 0, null);
    }

    public boolean calculateRouteBetween(NaviLatLng start, NaviLatLng end, int type) {
        return core != null && core.calculateRoute(type, points(latLon(start), null, end), 0, null);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> ways, int strategy) {
        // Only the first element of each list is used; a null or empty start list means the last
        // fix, and a null or empty end list gives a NaN end.
        NaviLatLng start = from == null || from.isEmpty() ? null : from.get(0);
        NaviLatLng end = to == null || to.isEmpty() ? null : to.get(0);
        return core != null && core.calculateRoute(DRIVE, points(start == null ? lastFix() : latLon(start), ways, end),
                strategy, null);
    }

    public boolean calculateDriveRouteSimple(List<NaviLatLng> to, List<NaviLatLng> ways, int strategy) {
        return calculateDriveRoute(null, to, ways, strategy);
    }

    public boolean calculateDriveRouteByIds(String startId, String endId, List<String> wayIds, int strategy) {
        return calculateDriveRoutePoi(idPoi(startId), idPoi(endId), idPois(wayIds), strategy);
    }

    public boolean calculateDriveRouteByKeys(String endId, List<String> wayIds, int strategy) {
        return calculateDriveRoutePoi(null, idPoi(endId), idPois(wayIds), strategy);
    }

    private static NaviPoi idPoi(String id) {
        // Carries only the id, with no name or coordinate; a null id gives a null POI.
        return id == null ? null : new NaviPoi(null, null, id);
    }

    /**
     * Keeps one entry per id, so a null id leaves a null entry in its place.
     */
    private static List<NaviPoi> idPois(List<String> ids) {
        List<NaviPoi> out = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                out.add(idPoi(id));
            }
        }
        return out;
    }

    /** Resolves the POIs on the task thread, then calculates (PoiRouteTask). */
    public boolean calculateDriveRoutePoi(NaviPoi start, NaviPoi end, List<NaviPoi> ways, int strategy) {
        return startPoiTask(start, end, ways, strategy, null);
    }

    /** Guides along the route the server sent in the JSON, or calculates when it has none. */
    public boolean calculateRouteFromJson(JSONObject json, NaviPoi start, NaviPoi end, List<NaviPoi> ways, int strategy) {
        return startPoiTask(start, end, ways, strategy, json);
    }

    /**
     * Synchronized so the five fields change as one set even when calls race; the task also gets
     * the same values as arguments. Returns true as soon as the task is queued, and the outcome
     * comes later.
     */
    private synchronized boolean startPoiTask(NaviPoi start, NaviPoi end, List<NaviPoi> ways, int strategy, JSONObject json) {
        if (core == null) {
            return false;
        }
        this.startPoi = start;
        this.endPoi = end;
        this.wayPois = ways;
        this.strategy = strategy;
        this.pushJson = json;
        TaskExecutor.getInstance().execute(new PoiRouteTask(this, start, end, ways, strategy, json));
        return true;
    }

    /** Route bytes as the route service sends them: "lat,lon;lat,lon;..." in UTF-8. */
    public boolean calculateRouteFromBytes(byte[] routeData, NaviPoi start, NaviPoi end, List<NaviPoi> ways, int strategy) {
        // The route is parsed here instead of being resolved from POIs, so a null or unparsable
        // array returns false at once.
        double[] points = parseRoute(routeData);
        return core != null && points != null && core.calculateRoute(DRIVE, points, strategy, null);
    }

    private static double[] parseRoute(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            // Example: "39.9,116.3;39.8,116.4" gives [39.9, 116.3, 39.8, 116.4]. split drops a
            // trailing ';'; an empty text or a pair with no comma throws, and the catch answers
            // with null.
            String[] pairs = new String(data, StandardCharsets.UTF_8).trim().split(";");
            double[] points = new double[pairs.length * 2];
            for (int i = 0; i < pairs.length; i++) {
                String[] ll = pairs[i].split(",");
                points[2 * i] = Double.parseDouble(ll[0].trim());
                points[2 * i + 1] = Double.parseDouble(ll[1].trim());
            }
            // A start pair and an end pair are needed at least; a single pair gives null.
            return points.length >= 4 ? points : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static NaviLatLng coord(NaviPoi poi) {
        // Only the coordinate counts; a POI with just an id or a name gives null.
        return poi == null || poi.getCoordinate() == null ? null
                : new NaviLatLng(poi.getCoordinate().latitude, poi.getCoordinate().longitude);
    }

    /** Ride (2), walk (3) or e-bike (4) route between two POIs with coordinates. */
    public boolean calculatePoiRoute(NaviPoi start, NaviPoi end, int travelStrategy, int type) {
        return calculatePoiRouteVia(start, null, end, travelStrategy, type);
    }

    public boolean calculatePoiRouteVia(NaviPoi start, List<NaviPoi> via, NaviPoi end, int travelStrategy, int type) {
        if (core == null) {
            return false;
        }
        List<NaviLatLng> ways = new ArrayList<>();
        if (via != null) {
            for (NaviPoi p : via) {
                ways.add(coord(p));
            }
        }
        // As in the drive calculations, no start means the last fix; start, way points and end are
        // reduced to their coordinates.
        return core.calculateRoute(type, points(start == null ? lastFix() : latLon(coord(start)), ways, coord(end)),
                travelStrategy, null);
    }

    public boolean calculateIndependentRoute(NaviPoi start, NaviPoi end, List<NaviPoi> via, int strategy, int type,
                                             AMapNaviIndependentRouteListener listener) {
        if (core == null) {
            return false;
        }
        List<NaviLatLng> ways = new ArrayList<>();
        if (via != null) {
            for (NaviPoi p : via) {
                ways.add(coord(p));
            }
        }
        // A type of 0 or less means driving. Unlike the other calculations this one passes a
        // callback, a new IndependentRouteCallback wrapping the listener for this request.
        return core.calculateRoute(type <= 0 ? DRIVE : type,
                points(start == null ? lastFix() : latLon(coord(start)), ways, coord(end)), strategy,
                new IndependentRouteCallback(context, listener));
    }

    /** Checks the path against the engine's restricted areas; the answer comes to the listener. */
    public boolean checkRestrictArea(AMapNaviPath path, AMapNaviRestrictAreaInfoListener listener) {
        if (core == null) {
            return false;
        }
        // Returns true once the check is sent; the answer comes through the RestrictAreaCallback
        // to the listener.
        core.checkRestrictArea(path.getPathid(), new RestrictAreaCallback(context, listener));
        return true;
    }

    public void setMultipleRouteNaviMode(boolean enable) { setConfig("multiple_route", enable); }
    public void setTruckMultipleRouteMode(boolean enable) { setConfig("truck_multiple_route", enable); }
    public void playTts(SoundInfo info) { if (core != null) core.playTts(info); }

    public boolean startNavi(int type) {
        // The observer learns of the start only when the core accepted it; a refusal leaves it
        // untouched.
        if (core == null || !core.startNavi(type)) {
            return false;
        }
        observer.startNavi();
        return true;
    }

    public boolean startNaviWithPath(int type, AMapNaviPathGroup group) {
        if (core == null || group == null || group.getPathCount() == 0) {
            return false;
        }
        // The observer takes the group before the first path is selected; if selection fails, &&
        // skips startNavi and false comes back with the group already handed over.
        observer.setPathGroup(group);
        return core.selectRoute(group.getPaths()[0].getPathId()) && startNavi(type);
    }

    public void setCarKey(String key) { setConfig("car_key", key); }
    public void setSecretKey(String key) { setConfig("secret_key", key); }
    public void setRouteTag(String tag) { setConfig("route_tag", tag); }
    public void setMapPath(String path) { setConfig("map_path", path); }
    public void setMapStyle(String style) { setConfig("map_style", style); }
    public void setNaviStyle(String style) { setConfig("navi_style", style); }
    public void setVoiceName(String name) { setConfig("voice_name", name); }
    public void setAutoRefresh(boolean enable) { setConfig("auto_refresh", enable); }
    public void setTrafficEnabled(boolean enable) { setConfig("traffic", enable); }
    public void setSoundEnabled(boolean enable) { setConfig("sound", enable); }
    public void setLocationTracking(boolean enable) { setConfig("location_tracking", enable); }
    public void setGpsEnabled(boolean enable) { setConfig("gps", enable); }
    public void setGpsReady(boolean ready) { setConfig("gps_ready", ready); }
    public void setCarInfo(AMapCarInfo info) { setConfig("car_info", info); }

    /** A fix for the engine; the speed goes in as m/s. */
    public void setLocation(int code, AMapLocation location) {
        if (core != null) {
            core.setLocation(code, location.getLatitude(), location.getLongitude(), location.getSpeed(),
                    location.getBearing(), location.getAccuracy(), location.getTime());
        }
    }

    public void onNmeaReceived(long timestamp, String nmea) { setConfig("nmea", nmea); }

    public void setOnlineCarHailingType(AMapNaviOnlineCarHailingType type) {
        carHailingType = type == null ? AMapNaviOnlineCarHailingType.NONE : type;
        setConfig("online_car_hailing", carHailingType.getValue());
    }

    public void setNetworkProxy(AMapNaviNetWorkProxy proxy) { networkProxy = proxy; }
    public AMapNaviNetWorkProxy getNetworkProxy() { return networkProxy; }

    /** A ride-hailing order is being served (pick-up or transport). */
    public boolean isShareBizScene() { return carHailingType != AMapNaviOnlineCarHailingType.NONE; }

    public void updateDynamicInfo(String tbt) { setConfig("dynamic_info", tbt); }

    public void receiveNetworkData(int requestId, int code, byte[] body, String text, byte[] extra) {
        if (core != null) {
            core.receiveNetworkData(requestId, code, body, text, extra);
        }
    }

    /**
     * The map forms send String.valueOf(map), such as {k=v} for one entry or null for a null map;
     * the text forms join value and text with '|', so "a" and "b" give "a|b".
     */
    public void recordEventMap(int typeId, String id, Map<String, String> map) { event("record", typeId, id, String.valueOf(map)); }
    public void recordEventText(int typeId, String id, String value, String text) { event("record", typeId, id, value + "|" + text); }
    public boolean recordEventValue(int typeId, String id, String value) { return event("record", typeId, id, value); }
    public void logEventMap(int typeId, String id, Map<String, String> map) { event("log", typeId, id, String.valueOf(map)); }
    public void logEventText(int typeId, String id, String value, String text) { event("log", typeId, id, value + "|" + text); }
    public boolean logEventValue(int typeId, String id, String value) { return event("log", typeId, id, value); }

    /**
     * The kind string separates recorded from logged events; false only means there was no core,
     * not that the core refused the event.
     */
    private boolean event(String kind, int typeId, String id, String value) {
        if (core == null) {
            return false;
        }
        core.recordEvent(kind, typeId, id, value);
        return true;
    }

    /**
     * Of the sensor readings only heading and pressure reach the core; the others are received and
     * ignored.
     */
    @Override public void onSetHeading(long t, int interval, float heading) { setConfig("heading", heading); }
    @Override public void onSetTemperature(long t, int accuracy, float value) { }
    @Override public void onSetPressure(long t, int accuracy, float value) { setConfig("pressure", value); }
    @Override public void onSetOrientation(long t, int accuracy, float pitch, float roll, float azimuth) { }
    @Override public void onSetAccelerometer(long t, int interval, float x, float y, float z, float bx, float by, float bz) { }
    @Override public void onSetGyroscope(long t, int interval, float x, float y, float z, float bx, float by, float bz) { }
    @Override public void onSetMagnetic(long t, int interval, float x, float y, float z, float bx, float by, float bz) { }

    // Steps of PoiRouteTask.

    public static boolean isInnerOptRecordEnabled() {
        return innerOptRecord;
    }

    /** The error of the first POI that cannot be placed (start 3, end 6, way point 18), or null. */
    static AMapCalcRouteResult calcRouteByPois(NaviEngine e, NaviPoi start, NaviPoi end, List<NaviPoi> ways) {
        // Order matters: a start is checked only when given, since a null start means the last
        // fix; the end is always required; then each way point. The first failure wins, so a bad
        // end together with a bad way point returns 6.
        if (start != null && coord(start) == null) {
            return error(3, "起点错误");
        }
        if (coord(end) == null) {
            return error(6, "终点错误");
        }
        if (ways != null) {
            for (NaviPoi p : ways) {
                if (coord(p) == null) {
                    return error(18, "途经点错误");
                }
            }
        }
        return null;
    }

    private static AMapCalcRouteResult error(int code, String text) {
        AMapCalcRouteResult r = new AMapCalcRouteResult(code);
        r.setErrorDescription(text);
        return r;
    }

    private static PoiItem item(NaviPoi poi) {
        NaviLatLng c = coord(poi);
        // A PoiItem from the POI's id, coordinate and name; null when the POI has no coordinate.
        return c == null ? null : new PoiItem(poi.getPoiId(), new LatLonPoint(c.getLatitude(), c.getLongitude()), poi.getName());
    }

    static PoiItem getEndPoiItem(NaviEngine e, NaviPoi end) {
        return item(end);
    }

    /** The start POI, or the last fix when no start was given. */
    static PoiItem getStartPoiItem(NaviEngine e, NaviPoi start) {
        if (start != null) {
            return item(start);
        }
        // With no start, the last fix becomes an item with a null id and an empty name; unlike
        // lastFix, having no fix gives null here, not a NaN pair.
        double[] fix = e.core == null ? null : e.core.getLastFix();
        return fix == null ? null : new PoiItem(null, new LatLonPoint(fix[0], fix[1]), "");
    }

    /** The heading to start with: the POI's own, else the last fix's near the start. */
    static float calcBearing(NaviEngine e, NaviLatLng start, float direction) {
        // A direction from 0 to 360 is used as given, so 90 stays 90, except exactly 0.1111F.
        // Anything else, such as -1, asks the state listener for the bearing at the start, so
        // start must then be non-null; with no listener 0.1111F comes back.
        if (direction >= 0 && direction <= 360 && direction != 0.1111F) {
            return direction;
        }
        return e.stateListener == null ? 0.1111F : e.stateListener.getBearing(start.getLatitude(), start.getLongitude());
    }

    static List<PoiItem> convertWayPoisOf(NaviEngine e, List<NaviPoi> ways) {
        // One item per POI, in order; a POI without a coordinate gives a null item.
        List<PoiItem> out = new ArrayList<>();
        if (ways != null) {
            for (NaviPoi p : ways) {
                out.add(item(p));
            }
        }
        return out;
    }

    static NaviPoi getStartPoi(NaviEngine e) { return e.startPoi; }
    static List<NaviPoi> getWayPois(NaviEngine e) { return e.wayPois; }
    static NaviPoi getEndPoi(NaviEngine e) { return e.endPoi; }
    static int getStrategy(NaviEngine e) { return e.strategy; }
    static JSONObject getPushJson(NaviEngine e) { return e.pushJson; }

    /**
     * Turns the items back into coordinates for the double-array points; every item, way points
     * included, must be non-null.
     */
    private static double[] points(PoiItem start, List<PoiItem> ways, PoiItem end) {
        List<NaviLatLng> w = new ArrayList<>();
        for (PoiItem p : ways) {
            w.add(new NaviLatLng(p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude()));
        }
        return points(new double[] {start.getLatLonPoint().getLatitude(), start.getLatLonPoint().getLongitude()}, w,
                new NaviLatLng(end.getLatLonPoint().getLatitude(), end.getLatLonPoint().getLongitude()));
    }

    /** Guides along the server's route (route bytes as in calculateRouteFromBytes); the guide bytes are not used here. */
    static boolean pushRouteGuideInternal(NaviEngine e, PoiItem start, PoiItem end, List<PoiItem> ways, int strategy,
                                          float bearing, byte[] route, byte[] guide) {
        double[] points = parseRoute(route);
        return e.core != null && points != null && e.core.calculateRoute(DRIVE, points, strategy, null);
    }

    static boolean calculateDriveRouteInternal(NaviEngine e, PoiItem start, PoiItem end, List<PoiItem> ways, int strategy,
                                               float bearing) {
        return e.core != null && e.core.calculateRoute(DRIVE, points(start, ways, end), strategy, null);
    }

    static void callbackResultOf(NaviEngine e, AMapCalcRouteResult result) {
        // Posted to NaviEventHandler, so listeners run there and not on the task thread. Each
        // listener gets the int code and then the full result; the list is read when the post
        // runs, so listeners added in between are included.
        NaviEventHandler.getInstance().post(() -> {
            for (AMapNaviListener l : e.naviListeners) {
                l.onCalculateRouteFailure(result.getErrorCode());
                l.onCalculateRouteFailure(result);
            }
        });
    }

    /** After a POI calculation: starts guiding when a guidance type (1 or 2) is given, 0 leaves it calculated. */
    static void startNavi(NaviEngine e, int type) {
        // Any other value, not only 0, is ignored, and the result of startNavi is not passed back.
        if (type == 1 || type == 2) {
            e.startNavi(type);
        }
    }
}
