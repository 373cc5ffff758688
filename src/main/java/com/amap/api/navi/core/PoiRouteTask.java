/*
 * Task whose runTask turns start, end and way POIs into a driving route on a NaviEngine and starts
 * navigation once the route is accepted. It resolves the end POI first, then the start POI and a
 * desired heading, and converts the way points. It then either pushes route and guide data carried
 * in the JSON or asks the engine to calculate. A POI that fails to resolve, or any thrown error,
 * is reported through NaviEngine.callbackResultOf.
 */
package com.amap.api.navi.core;

import android.util.Base64;

import com.amap.api.col.nightmode.ErrorReporter;
import com.amap.api.col.nightmode.NetworkTask;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;
import com.amap.api.navi.model.search.PoiItem;

import java.util.List;

import org.json.JSONObject;

public final class PoiRouteTask extends NetworkTask {
    public final NaviEngine engine;
    public final boolean allowMissingStart;
    public final int strategy;
    /**
     * Push payload; compared by reference with the engine's current payload and read for "merge",
     * "route" and "guide".
     */
    public final JSONObject json;
    public final NaviPoi startPoi;
    public final NaviPoi endPoi;
    public final List wayPois;


    public PoiRouteTask(NaviEngine engine, NaviPoi startPoi, NaviPoi endPoi, List wayPois,
                 int strategy, JSONObject jsonObj) {
        this.engine = engine;
        this.startPoi = startPoi;
        this.endPoi = endPoi;
        this.wayPois = wayPois;
        // Always false with this constructor, so an unresolved start POI ends the task with a
        // start error.
        this.allowMissingStart = false;
        this.strategy = strategy;
        this.json = jsonObj;
    }

    @Override
    public void runTask() {
        try {
            // A non-null result from this call is what gets reported if a POI fails to resolve; a
            // default result is built only when it is null.
            AMapCalcRouteResult poiResult = NaviEngine.calcRouteByPois(this.engine, this.startPoi, this.endPoi, this.wayPois);
            PoiItem startPoiItem = null;
            PoiItem endPoiItem = NaviEngine.getEndPoiItem(this.engine, this.endPoi);
            float desiredDirection;
            if (endPoiItem == null) {
                if (poiResult == null) {
                    poiResult = new AMapCalcRouteResult(6);
                    poiResult.setErrorDescription("终点错误");
                }

                NaviEngine.callbackResultOf(this.engine, poiResult);
            } else {
                startPoiItem = NaviEngine.getStartPoiItem(this.engine, this.startPoi);
                if (startPoiItem != null) {
                    NaviLatLng startLatLng = new NaviLatLng(startPoiItem.getLatLonPoint().getLatitude(), startPoiItem.getLatLonPoint().getLongitude());
                    // The desired heading comes from the resolved start position and the direction
                    // stored on the start NaviPoi.
                    desiredDirection = NaviEngine.calcBearing(this.engine, startLatLng, this.startPoi.getDirection());
                } else {
                    if (!this.allowMissingStart) {
                        if (poiResult == null) {
                            poiResult = new AMapCalcRouteResult(3);
                            poiResult.setErrorDescription("起点错误");
                        }

                        NaviEngine.callbackResultOf(this.engine, poiResult);
                        return;
                    }

                    desiredDirection = 0.1111F;
                }

                List wayPoiItems = NaviEngine.convertWayPoisOf(this.engine, this.wayPois);
                // Reference checks: the route is built only while the engine still holds these
                // exact start, way, end, strategy and JSON objects, so a task overtaken by a newer
                // request ends silently with no callback.
                if (NaviEngine.getStartPoi(this.engine) == this.startPoi && NaviEngine.getWayPois(this.engine) == this.wayPois && NaviEngine.getEndPoi(this.engine) == this.endPoi && NaviEngine.getStrategy(this.engine) == this.strategy && NaviEngine.getPushJson(this.engine) == this.json) {
                    byte[] routeData = null;
                    byte[] guideData = null;
                    if (this.json != null && this.json.has("merge")) {
                        try {
                            // Route and guide bytes are taken only when "merge" is false; a
                            // missing key or bad Base64 is printed and leaves the arrays null,
                            // which falls back to calculation.
                            if (!this.json.getBoolean("merge")) {
                                routeData = Base64.decode(this.json.getString("route").getBytes("utf-8"), Base64.DEFAULT);
                                guideData = Base64.decode(this.json.getString("guide").getBytes("utf-8"), Base64.DEFAULT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    boolean success;
                    if (this.json != null && routeData != null && guideData != null) {
                        success = NaviEngine.pushRouteGuideInternal(this.engine, startPoiItem, endPoiItem, wayPoiItems, this.strategy, desiredDirection, routeData, guideData);
                    } else {
                        success = NaviEngine.calculateDriveRouteInternal(this.engine, startPoiItem, endPoiItem, wayPoiItems, this.strategy, desiredDirection);
                    }

                    // A false result reports nothing from here.
                    if (success) {
                        NaviEngine.startNavi(this.engine, 0);
                    }
                }
            }
        } catch (Throwable e) {
            // Any throwable, including one from the engine calls, is reported as code 19.
            e.printStackTrace();
            ErrorReporter.report(e, "A8C", "searchPoiIdInfoAndCalculateDriveRoute");
            AMapCalcRouteResult poiResult = new AMapCalcRouteResult(19);
            poiResult.setErrorDescription("引擎返回失败");
            NaviEngine.callbackResultOf(this.engine, poiResult);
        }

    }
}
