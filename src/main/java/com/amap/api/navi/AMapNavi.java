/*
 * Exposes navigation as one shared object. getInstance builds it lazily around a NaviController,
 * and nearly every instance method passes its arguments straight to that controller and returns
 * its answer. Static methods set or read controller-wide options and the full-link log callback,
 * so they work before any instance exists. destroy tears down the controller and clears the
 * singleton, and the next getInstance builds a fresh one. Few methods add logic of their own: the
 * windowed traffic query, and the setters that reach through the current path or the settings
 * object.
 */
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapException;
import com.amap.api.navi.core.NaviController;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviPathGroup;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The navigation SDK's entry: one instance a process, created on first use; every call goes to
 * the session core (NaviController).
 */
public class AMapNavi {
    /** Receives each record of the full-link diagnostic log as JSON, with its time. */
    public interface FullLinkLogCallback {
        void onLogCallback(String json, long timeMs);
    }

    /**
     * Created under the class lock in getInstance and cleared by destroy; each instance call goes
     * through the one controller this object holds.
     */
    private static AMapNavi instance;
    /**
     * Static and independent of the instance, so it can be set before getInstance and it outlives
     * destroy.
     */
    private static FullLinkLogCallback fullLinkLogCallback;

    private final NaviController core;

    private AMapNavi(Context context) {
        core = new NaviController(context);
    }

    /**
     * The context is needed, and checked, only on the first call; once an instance exists, any
     * context, even null, is ignored and the same object is returned.
     */
    public static synchronized AMapNavi getInstance(Context context) throws AMapException {
        if (instance == null) {
            if (context == null) {
                throw new AMapException("context is null");
            }
            instance = new AMapNavi(context);
        }
        return instance;
    }

    /** Ends the session and frees the instance; the next getInstance starts a new one. */
    public static void destroy() {
        AMapNavi navi;
        // The instance is read under the lock but torn down outside it, so getInstance callers are
        // not blocked while the controller is destroyed.
        synchronized (AMapNavi.class) {
            navi = instance;
        }
        if (navi != null) {
            navi.core.destroy();
            synchronized (AMapNavi.class) {
                // Cleared only if the field still holds the instance this call destroyed; if
                // another destroy already cleared it and a new instance was created in between,
                // the newer one is kept.
                if (instance == navi) {
                    instance = null;
                }
            }
        }
    }

    public static FullLinkLogCallback getFullLinkLogCallback() {
        return fullLinkLogCallback;
    }

    public static void setFullLinkLogCallback(FullLinkLogCallback callback) {
        fullLinkLogCallback = callback;
    }

    /**
     * Static, so the timeout applies to NaviController as a whole and can be set before any
     * instance exists.
     */
    public static void setSoTimeout(int soTimeout) {
        NaviController.setSoTimeout(soTimeout);
    }

    public static void setConnectionTimeout(int connectionTimeout) {
        NaviController.setConnectionTimeout(connectionTimeout);
    }

    /**
     * Static, so it can be asked with no instance.
     */
    public static boolean isUseInnerVoice() {
        return NaviController.isInternalTtsEnabled();
    }

    /**
     * Static helper that returns the strategy number NaviController builds from the four
     * preference flags.
     */
    public static int strategyConvert(boolean congestion, boolean avoidSpeed, boolean cost, boolean highSpeed) {
        return NaviController.convertStrategy(congestion, avoidSpeed, highSpeed, cost);
    }

    /**
     * The listener and proxy methods only forward; what happens with null or repeated listeners is
     * up to the controller.
     */
    public void addAMapNaviListener(AMapNaviListener listener) { core.addAMapNaviListener(listener); }
    public void removeAMapNaviListener(AMapNaviListener listener) { core.removeAMapNaviListener(listener); }
    public void addParallelRoadListener(ParallelRoadListener listener) { core.addParallelRoadListener(listener); }
    public void removeParallelRoadListener(ParallelRoadListener listener) { core.removeParallelRoadListener(listener); }
    public void addAimlessModeListener(AimlessModeListener listener) { core.addAimlessModeListener(listener); }
    public void removeAimlessModeListener(AimlessModeListener listener) { core.removeAimlessModeListener(listener); }
    public void addTTSPlayListener(TTSPlayListener listener) { core.addTTSPlayListener(listener); }
    public void removeTTSPlayListener(TTSPlayListener listener) { core.removeTTSPlayListener(listener); }
    public void setNetWorkProxy(AMapNaviNetWorkProxy proxy) { core.setNetworkProxy(proxy); }

    /**
     * Each overload calls its own controller method, chosen by the argument types: start and end
     * as coordinate lists, end only, POI ids, end id only, or NaviPoi objects.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        return core.calculateDriveRoute(from, to, wayPoints, strategy);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        return core.calculateDriveRouteSimple(to, wayPoints, strategy);
    }

    public boolean calculateDriveRoute(String fromPoiId, String toPoiId, List<String> wayPoiIds, int strategy) {
        return core.calculateDriveRouteByIds(fromPoiId, toPoiId, wayPoiIds, strategy);
    }

    public boolean calculateDriveRoute(String toPoiId, List<String> wayPoiIds, int strategy) {
        return core.calculateDriveRouteByKeys(toPoiId, wayPoiIds, strategy);
    }

    public boolean calculateDriveRoute(NaviPoi from, NaviPoi to, List<NaviPoi> wayPoints, int strategy) {
        return core.calculateDriveRoutePoi(from, to, wayPoints, strategy);
    }

    public boolean calculateRideRoute(NaviLatLng to) { return core.calculateRideRoute(to); }
    public boolean calculateRideRoute(NaviLatLng from, NaviLatLng to) { return core.calculateRideRouteBetween(from, to); }
    public boolean calculateRideRoute(NaviPoi from, NaviPoi to, TravelStrategy strategy) { return core.calculateRideRoutePoi(from, to, strategy); }

    /**
     * The controller takes the way points before the end, so the arguments are reordered here; the
     * walk overload below does the same.
     */
    public boolean calculateRideRoute(NaviPoi from, NaviPoi to, List<NaviPoi> wayPoints, TravelStrategy strategy) {
        return core.calculateRideRouteViaPoints(from, wayPoints, to, strategy);
    }

    public boolean calculateWalkRoute(NaviLatLng to) { return core.calculateWalkRoute(to); }
    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) { return core.calculateWalkRouteBetween(from, to); }
    public boolean calculateWalkRoute(NaviPoi from, NaviPoi to, TravelStrategy strategy) { return core.calculateWalkRoutePoi(from, to, strategy); }

    public boolean calculateWalkRoute(NaviPoi from, NaviPoi to, List<NaviPoi> wayPoints, TravelStrategy strategy) {
        return core.calculateWalkRouteViaPoints(from, wayPoints, to, strategy);
    }

    public boolean calculateEleBikeRoute(NaviLatLng to) { return core.calculateEleBikeRoute(to); }
    public boolean calculateEleBikeRoute(NaviLatLng from, NaviLatLng to) { return core.calculateEleBikeRouteBetween(from, to); }
    public boolean calculateEleBikeRoute(NaviPoi from, NaviPoi to, TravelStrategy strategy) { return core.calculateEleBikeRoutePoi(from, to, strategy); }

    /**
     * The listener goes to the controller with this one request instead of being registered like
     * the navigation listeners.
     */
    public boolean independentCalculateRoute(NaviPoi from, NaviPoi to, List<NaviPoi> wayPoints, int strategy, int transportType,
                                             AMapNaviIndependentRouteListener listener) {
        return core.calculateIndependentRoute(from, to, wayPoints, strategy, transportType, listener);
    }

    public boolean checkRestrictArea(AMapNaviPath path, AMapNaviRestrictAreaInfoListener listener) {
        return core.checkRestrictArea(path, listener);
    }

    /** Guides along a route the server computed (JSON with base64 route and guide) between the given points. */
    public boolean pushRouteGuideWithData(JSONObject routeJson, NaviPoi from, NaviPoi to, List<NaviPoi> wayPoints, int strategy) {
        return core.calculateRouteFromJson(routeJson, from, to, wayPoints, strategy);
    }

    public boolean pushRouteGuideWithData(byte[] routeData, NaviPoi from, NaviPoi to, List<NaviPoi> wayPoints, int strategy) {
        // The byte form of the same request; the controller gets the raw route data.
        return core.calculateRouteFromBytes(routeData, from, to, wayPoints, strategy);
    }

    public boolean reCalculateRoute(int strategy) { return core.reCalculateRoute(strategy); }
    public boolean startNavi(int naviType) { return core.startNavi(naviType); }
    public boolean startNaviWithPath(int naviType, AMapNaviPathGroup group) { return core.startNaviWithPath(naviType, group); }
    public void pauseNavi() { core.pauseNavi(); }
    public void resumeNavi() { core.resumeNavi(); }
    public void stopNavi() { core.stopNavi(); }
    public void finishNavi() { core.finishNavi(); }
    public boolean readNaviInfo() { return core.readNaviInfo(); }
    public boolean readTrafficInfo(int frontDistance) { return core.readTrafficInfo(frontDistance); }
    public boolean isNavigating() { return core.isNavigating(); }
    public int getNaviState() { return core.getNaviState(); }
    public int getNaviDuration() { return core.getNaviDuration(); }
    public void startAimlessMode(int mode) { core.startAimlessMode(mode); }
    public void stopAimlessMode() { core.stopAimlessMode(); }
    public void switchParallelRoad() { core.switchToParallelRoad(); }
    public void switchParallelRoad(int parallelType) { core.switchParallelRoad(parallelType); }
    public boolean selectRouteId(int id) { return core.selectRouteId(id); }
    public void selectMainPathID(long pathId) { core.selectMainPathId(pathId); }
    public boolean setBroadcastMode(int mode) { return core.setBroadcastMode(mode); }
    public void setEmulatorNaviSpeed(int speed) { core.setEmulatorNaviSpeed(speed); }
    public void setMultipleRouteNaviMode(boolean enable) { core.setMultipleRouteNaviMode(enable); }
    public void setTruckMultipleRouteNaviMode(boolean enable) { core.setTruckMultipleRouteMode(enable); }

    public AMapNaviPath getNaviPath() { return core.getNaviPath(); }
    public HashMap<Integer, AMapNaviPath> getNaviPaths() { return core.getNaviPaths(); }
    public List<AMapNaviGuide> getNaviGuideList() { return core.getNaviGuideList(); }

    /** The guided route's traffic stretches that lie in the metres from startPos to startPos + distance of the route. */
    public List<AMapTrafficStatus> getTrafficStatuses(int startPos, int distance) {
        // A stretch is kept if it overlaps the window at all, and it is returned whole, not cut to
        // the window. Example: lengths 100, 200 and 300 with startPos 150 and distance 200 give
        // the window 150 to 350. The first stretch ends at 100 and is skipped; the second (100 to
        // 300) and the third (300 to 600) are kept.
        List<AMapTrafficStatus> all = core.getTrafficStatuses();
        // A null from the controller passes through as null, not as an empty list.
        if (all == null) {
            return null;
        }
        List<AMapTrafficStatus> out = new ArrayList<>();
        int at = 0;
        for (AMapTrafficStatus s : all) {
            if (at + s.getLength() > startPos && at < startPos + distance) {
                out.add(s);
            }
            // at is the route distance where the next stretch begins, so every length is added
            // whether its stretch was kept or not.
            at += s.getLength();
        }
        return out;
    }

    public NaviSetting getNaviSetting() { return core.getNaviSetting(); }

    /**
     * The interval form passes the interval on; the plain form leaves it to the controller.
     */
    public boolean startGPS() { return core.startGps(); }
    public boolean startGPS(long interval) { return core.startGpsInterval(interval); }
    public boolean stopGPS() { return core.stopGps(); }
    public void setIsUseExtraGPSData(boolean use) { core.setExternalLocation(use); }
    public boolean getIsUseExtraGPSData() { return core.isExternalLocation(); }
    public void setExtraGPSData(int type, Location location) { core.setExtraGpsData(type, location); }
    /**
     * A plain Location and an AMapLocation go to different controller methods.
     */
    public void setExtraGPSData(int type, AMapLocation location) { core.setNewExtraGpsData(type, location); }

    /**
     * The one-argument form passes false for audio focus.
     */
    public void setUseInnerVoice(boolean useInnerVoice) { core.setUseInternalTts(useInnerVoice, false); }
    public void setUseInnerVoice(boolean useInnerVoice, boolean audioFocus) { core.setUseInternalTts(useInnerVoice, audioFocus); }
    public boolean playTTS(String text, boolean forcePlay) { return core.playTts(text, forcePlay); }
    public void startSpeak() { core.startSpeak(); }
    public void stopSpeak() { core.stopSpeak(); }
    public boolean isTtsPlaying() { return core.isSpeaking(); }
    public void setTtsVolume(int volume) { core.setSpeakVolume(volume); }

    public void setCarInfo(AMapCarInfo carInfo) { core.setCarInfo(carInfo); }
    public void setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType type) { core.setOnlineCarHailingType(type); }
    public void setTrafficInfoUpdateEnabled(boolean enabled) { core.setTrafficEnabled(enabled); }
    public void setAutoRefresh(boolean enabled) { core.setAutoRefresh(enabled); }
    public void setRouteTag(String tag) { core.setRouteTag(tag); }

    /** Tags the current route with the label the ride-sharing service gave it. */
    public void setLabelId(String labelId) {
        // Without a current path the label is dropped silently.
        AMapNaviPath path = core.getNaviPath();
        if (path != null) {
            path.setLabelId(labelId);
        }
    }

    public void setSCTXPassangerAdiu(String adiu) {
        // getNaviSetting is called once to test and again to set; a null setting drops the value
        // silently.
        if (core.getNaviSetting() != null) {
            core.getNaviSetting().setPassengerAdiu(adiu);
        }
    }

    public void setOnlineCarHailingXML(String xml) {
        if (core.getNaviSetting() != null) {
            core.getNaviSetting().setOnlineCarHailingXml(xml);
        }
    }

    /**
     * All three return the same fixed text without asking the controller.
     */
    public String getRouteSdkVersion() { return "10.0.302"; }
    public String getRouteVersion() { return "10.0.302"; }
    public String getPushDataNaviVersion() { return "10.0.302"; }

    /**
     * Event maps are passed through unchanged; the record and log forms go to separate controller
     * methods.
     */
    public void recordEventMap(int typeId, String id, Map<String, String> values) { core.recordEventMap(typeId, id, values); }
    public void logEventMap(int typeId, String id, Map<String, String> values) { core.logEventMap(typeId, id, values); }
}
