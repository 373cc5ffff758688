/*
 * Writes SRLog lines under "sctxWayPoint" when waypoints are added, reached, removed or passed to
 * a route calculation. Each point is written as "(lat,lng)" and collected into a list string.
 * getNowWayPointsInfo adds the current waypoint state to a message: all positioned points under
 * "way", and the reached ones among them under "arr".
 */
package com.amap.sctx.alclog;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.model.NaviPoi;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.core.waypoint.WayPoint;
import com.cynetia.log.SRLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 途经点的打点
 *
 */
public class SWayPointsLog {

    /**
     * 添加途径点
     *
     * @param from      来源
     * @param wayPoints 算力侧途径点
     * @param location  用户添加位置
     */
    public static void addWayPoints(String orderId, String from, List<WayPoint> wayPoints,
                                    String location) {
        // A JSON error is swallowed, so the line is still written with whatever fields were added
        // before it.
        JSONObject logMsg = new JSONObject();
        try {
            logMsg.put("from", from);
            logMsg.put("set", location);
            // The "way"/"arr" fields are missing when wayPoints is null or empty.
            getNowWayPointsInfo(logMsg, wayPoints);
        } catch (JSONException ignored) {
        }
        SRLog.i("sctxWayPoint", "addWaypoint", orderId, logMsg.toString());
    }

    /**
     * 添加途径点
     *
     * @param from      来源
     * @param wayPoints 算力侧途径点
     * @param set       用户添加位置集合
     */
    public static void addWayPointsByLatLng(String orderId, String from, List<WayPoint> wayPoints,
                                            List<LatLng> set) {
        // A null or empty set returns before anything is logged.
        if (set == null || set.size() == 0) return;
        List<String> latLngIds = new ArrayList<>();
        for (LatLng item : set) {
            // Example: points (30.1,120.2) and (30.3,120.4) give "[(30.1,120.2), (30.3,120.4)]"
            // through ArrayList.toString.
            latLngIds.add("(" + item.latitude + "," + item.longitude + ")");
        }
        addWayPoints(orderId, from, wayPoints, latLngIds.toString());
    }

    /**
     * 添加途径点
     *
     * @param from      来源
     * @param wayPoints 算力侧途径点
     * @param set       用户添加位置集合
     */
    public static void addWayPointsByPoi(String orderId, String from, List<WayPoint> wayPoints,
                                         List<Poi> set) {
        // Empty input writes nothing, but POIs without coordinates are skipped one by one, so a
        // set with no coordinates at all still writes "set" as "[]".
        if (set == null || set.size() == 0) return;
        List<String> latLngIds = new ArrayList<>();
        for (Poi item : set) {
            LatLng location = item.getCoordinate();
            if (location == null) continue;
            latLngIds.add("(" + location.latitude + "," + location.longitude + ")");
        }
        addWayPoints(orderId, from, wayPoints, latLngIds.toString());
    }

    /**
     * 添加途径点
     *
     * @param from      来源
     * @param wayPoints 算力侧途径点
     * @param set       用户添加位置集合
     */
    public static void addWayPointsByWayPointInfo(String orderId, String from, List<WayPoint> wayPoints,
                                         List<WayPointInfo> set) {
        // Follows the same rules as the POI variant, reading each position from
        // WayPointInfo.getPosition().
        if (set == null || set.size() == 0) return;
        List<String> latLngIds = new ArrayList<>();
        for (WayPointInfo item : set) {
            LatLng location = item.getPosition();
            if (location == null) continue;
            latLngIds.add("(" + location.latitude + "," + location.longitude + ")");
        }
        addWayPoints(orderId, from, wayPoints, latLngIds.toString());
    }

    /**
     * arrivedWaypoint
     *
     * @param index     途径点下标
     * @param wayPoints 算力侧途径点
     */
    public static void arrivedWayPoint(String orderId, int index, List<WayPoint> wayPoints) {
        // Writes the index of the reached waypoint as "i", together with the current waypoint
        // state.
        JSONObject logMsg = new JSONObject();
        try {
            logMsg.put("i", index);
            getNowWayPointsInfo(logMsg, wayPoints);
            getNowWayPointsInfo(logMsg, wayPoints);
        } catch (JSONException ignored) {
        }
        SRLog.i("sctxWayPoint", "arriveWaypoint", orderId, logMsg.toString());
    }

    /**
     * calculateWithWayPoints
     *
     * @param from  来源
     * @param type  算路类型 calculateWithWayPoints
     * @param waysPoint navi 参数中的途径点
     */
    public static void calculateWithWayPoints(String orderId, String type, String from, List<NaviPoi> waysPoint) {
        // A null list writes nothing, while an empty list writes "set" as "[]".
        if (waysPoint == null) return;
        JSONObject logMsg = new JSONObject();
        try {
            logMsg.put("from", from);
            List<String> latLngIds = new ArrayList<>();
            for (NaviPoi item : waysPoint) {
                LatLng location = item.getCoordinate();
                if (location == null) continue;
                latLngIds.add("(" + location.latitude + "," + location.longitude + ")");
            }
            logMsg.put("set", latLngIds.toString());
        } catch (JSONException ignored) {
        }
        // The caller's type becomes the event name, so each kind of calculation has its own log
        // event.
        SRLog.i("sctxWayPoint", type, orderId, logMsg.toString());
    }

    /**
     * removeWaypoint
     *
     * @param from      来源
     * @param wayPoints 算力侧途径点
     * @param location  用户删除位置
     * @param ret       结果
     */
    public static void removeWayPoint(String orderId, String from, List<WayPoint> wayPoints,
                                      LatLng location, boolean ret) {
        // Writes result as 1 or 0 and leaves "remove" out when no location is given.
        JSONObject logMsg = new JSONObject();
        try {
            logMsg.put("from", from);
            logMsg.put("result", ret ? 1 : 0);
            if (location != null) {
                logMsg.put("remove", "(" + location.latitude + "," + location.longitude + ")");
            }
            getNowWayPointsInfo(logMsg, wayPoints);
        } catch (JSONException ignored) {
        }
        SRLog.i("sctxWayPoint", "removeWaypoint", orderId, logMsg.toString());
    }

    /**
     * Both "way" and "arr" use the "(lat,lng)" form, so a point that has been reached appears in
     * both lists.
     */
    private static void getNowWayPointsInfo(JSONObject logMsg, List<WayPoint> wayPoints)
            throws JSONException {
        // A null or empty list, or a null message, leaves the message unchanged.
        if (wayPoints == null || wayPoints.isEmpty() || logMsg == null) {
            return;
        }
        List<String> latLngIds = new ArrayList<>();
        List<String> latLngArrivedIds = new ArrayList<>();
        for (WayPoint item : wayPoints) {
            LatLng location = item.getPosition();
            // Waypoints without a position are left out of both lists, even if they have been
            // reached.
            if (location == null) continue;
            String id = "(" + location.latitude + "," + location.longitude + ")";
            latLngIds.add(id);
            if (item.isArrived()) {
                latLngArrivedIds.add(id);
            }
        }
        logMsg.put("way", latLngIds.toString());
        logMsg.put("arr", latLngArrivedIds.toString());
    }
}
