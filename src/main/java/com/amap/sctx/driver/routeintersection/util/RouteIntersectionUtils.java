/*
 * Turns a route-intersection JSON object into a RouteIntersectionInfo and decides whether a
 * location is close enough to that info's current link to use it. parseRouteIntersectionInfo
 * builds the model, and isNearRoute then passes the current link's point list to distanceToRoute.
 * It compares the great-circle distance from the fix to the nearest route point against
 * CoreConfig.routeIntersectionDistance.
 */
package com.amap.sctx.driver.routeintersection.util;

import android.util.Pair;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.driver.routeintersection.CurrentLinkInfo;
import com.amap.sctx.driver.routeintersection.NextSectionAction;
import com.amap.sctx.driver.routeintersection.RouteIntersectionInfo;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteIntersectionUtils {

    public static RouteIntersectionInfo parseRouteIntersectionInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        RouteIntersectionInfo routeIntersectionInfo;
        try {
            routeIntersectionInfo = new RouteIntersectionInfo();
            JSONObject currLoc = jsonObject.optJSONObject("currLoc"); //当前link
            JSONArray nextActions = jsonObject.optJSONArray("nextActions");
            int defActionIdx = jsonObject.optInt("defActionIdx", -1); // 最佳方案在actions中的位置
            // Both parts are required, so a missing currLoc or nextActions yields null, while a
            // missing defActionIdx only falls back to -1.
            if (currLoc == null || nextActions == null) {
                return null;
            }

            CurrentLinkInfo currentLinkInfo = new CurrentLinkInfo();
            currentLinkInfo.setPayload(currLoc.optString("payload"));
            currentLinkInfo.setPoints(currLoc.optString("points")); // link点集
            currentLinkInfo.setPointList(SCTXUtil.parseLatLngList(currentLinkInfo.getPoints()));  // 把link点集转为点集合

            List<NextSectionAction> nextSectionActions = new ArrayList<>();
            for (int i = 0; i < nextActions.length(); i++) { // 下一个路段action
                // getJSONObject throws JSONException when an element is not an object, which
                // aborts the whole parse and returns null instead of skipping that element.
                JSONObject itemObject = nextActions.getJSONObject(i);
                NextSectionAction nextSectionAction = new NextSectionAction();
                // The explicit null fallback keeps an absent type as null, whereas payload and
                // title use the one-argument optString.
                nextSectionAction.setType(itemObject.optString("type", null));
                nextSectionAction.setPayload(itemObject.optString("payload"));
                nextSectionAction.setTitle(itemObject.optString("title"));
                nextSectionActions.add(nextSectionAction);
            }

            routeIntersectionInfo.setCurrLoc(currentLinkInfo);
            routeIntersectionInfo.setNextActions(nextSectionActions);
            routeIntersectionInfo.setDefActionIdx(defActionIdx);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return routeIntersectionInfo;
    }

    public static boolean isNearRoute(RouteIntersectionInfo routeIntersectionInfo, AMapLocation location) {
        boolean isNearRoute = false;
        // Requires a current link and at least one next action; a null info or a null link gives
        // false.
        if (routeIntersectionInfo != null && routeIntersectionInfo.getCurrLoc() != null && routeIntersectionInfo.getNextActions().size() > 0) {
            if (location == null) {
                // With no fix the distance cannot be measured, so the info is treated as usable.
                isNearRoute = true;
            } else {
                // 当前位置是否在距离线路的阈值以内
                double dist = distanceToRoute(routeIntersectionInfo.getCurrLoc().getPointList(), location);
                // For example, with a threshold of 50, a distance of 30 counts as near and 80 does
                // not; the -1 that distanceToRoute returns when it finds no nearest point also
                // counts as near for any threshold of zero or more.
                if (dist <= CoreConfig.routeIntersectionDistance) {
                    isNearRoute = true;
                }
            }
        }
        return isNearRoute;
    }

    /**
     * Needs a non-null location, because its coordinates are read before anything else;
     * routePoints goes straight to SpatialRelationUtil.
     */
    public static double distanceToRoute(List<LatLng> routePoints, AMapLocation location) {
        // 查找最近点
        Pair<Integer, LatLng> nearestPointInfo = SpatialRelationUtil.calShortestDistancePoint(routePoints, new LatLng(location.getLatitude(), location.getLongitude()));

        if (nearestPointInfo != null) {
            // Measures from the fix to the nearest point found on the polyline; SCTXUtil takes
            // longitude before latitude for both points.
            return SCTXUtil.calcGreatCircleDistance(location.getLongitude(), location.getLatitude(), nearestPointInfo.second.longitude, nearestPointInfo.second.latitude);

        }
        // -1 means no nearest point was found.
        return -1;
    }

}
