/*
 * Converts an engine route into the public path model by reading the route's flat coordinate array
 * as latitude/longitude pairs. Each pair of neighbouring points becomes one step holding one link,
 * and the way points are looked up by index in the same point list. The segment times are spread
 * from the route's total time in proportion to segment length, and each inner corner gets a turn
 * icon from the change of heading. The totals and ids are copied onto both the inner path and its
 * wrapper.
 */
package com.amap.api.navi.core;

import com.amap.api.navi.core.inner.AMapNaviSupportLink;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.autonavi.ae.route.Route;
import com.autonavi.ae.route.TravelRoute;
import com.autonavi.amap.navicore.AMapNaviCoreManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns an engine route into the public path: its points, one step (with one link) per
 * segment, the way points and the totals.
 */
public final class RouteConverter {
    public static void convert(Route route, NaviPath path, int index) {
        fill(route, path);
    }

    public static void convert(TravelRoute route, NaviPath path) {
        fill(route, path);
    }

    private static void fill(Route route, NaviPath path) {
        double[] p = route.getPoints();
        int n = route.getPointCount();
        AMapNaviPath out = path.amapNaviPath;
        List<NaviLatLng> coords = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Point i sits at p[2i] (latitude) and p[2i+1] (longitude), so p must hold at least 2n
            // values.
            coords.add(new NaviLatLng(p[2 * i], p[2 * i + 1]));
        }
        int[] vias = route.getWayPointIndexes();
        List<NaviLatLng> wayPoints = new ArrayList<>();
        for (int via : vias) {
            // Each way point index must lie in 0..n-1, or get throws.
            wayPoints.add(coords.get(via));
        }
        List<AMapNaviStep> steps = new ArrayList<>();
        // Average speed as length per time unit; e.g. length 1200 and time 300 give 4, so a
        // 100-long segment gets time 25. When time is 0 the speed is 1, so each segment's time
        // equals its length.
        double speed = route.getTime() > 0 ? (double) route.getLength() / route.getTime() : 1;
        for (int i = 0; i + 1 < n; i++) {
            int len = (int) Math.round(AMapNaviCoreManager.distance(p[2 * i], p[2 * i + 1], p[2 * i + 2], p[2 * i + 3]));
            // Copied out of the sublist so the segment does not stay a view onto coords.
            List<NaviLatLng> segment = new ArrayList<>(coords.subList(i, i + 2));
            // Link ids are path id times 1000 plus segment index, e.g. path 7, segment 3 gives
            // 7003.
            AMapNaviSupportLink link = new AMapNaviSupportLink(route.getPathId() * 1000 + i);
            link.setCoords(segment);
            link.setLength(len);
            link.setTime((int) Math.round(len / speed));
            AMapNaviStep step = new AMapNaviStep();
            step.setLinks(Collections.<AMapNaviLink>singletonList(link));
            step.setCoords(segment);
            step.setLength(len);
            step.setTime(link.getTime());
            // The last segment has no following segment, so it gets no turn icon.
            if (i + 2 < n) {
                step.setIconType(turnIcon(p, i));
            }
            step.setStartIndex(i);
            step.setEndIndex(i + 1);
            for (int via : vias) {
                // True once any way point index equals this segment's end point.
                step.setArriveWayPoint(step.isArriveWayPoint() || via == i + 1);
            }
            steps.add(step);
        }
        out.setPathid((int) route.getPathId());
        out.setAllLength(route.getLength());
        out.setAllTime(route.getTime());
        out.setStrategy(route.getStrategy());
        out.setCoordList(coords);
        // Needs at least one point; an empty route throws here.
        out.setStartPoint(coords.get(0));
        out.setEndPoint(coords.get(n - 1));
        out.setWayPoint(wayPoints);
        out.setWayPointIndex(vias.clone());
        out.setSteps(steps);
        path.setPathId(route.getPathId());
        path.setStrategy(route.getStrategy());
    }

    /** The turn at the end of segment i, by the change of heading into segment i + 1: 2 left, 3 right, 4 left-front,
     * 5 right-front, 6 left-back, 7 right-back, 8 U-turn, 9 straight on. */
    private static int turnIcon(double[] p, int i) {
        double turn = heading(p, i + 1) - heading(p, i);
        // Folds the difference into -180..180 so it takes the short way round, e.g. 350 becomes
        // -10; a positive result is a clockwise (right) turn.
        turn = (turn + 540) % 360 - 180;
        double angle = Math.abs(turn);
        if (angle < 20) {
            return 9;
        }
        if (angle >= 165) {
            return 8;
        }
        // Example: a turn of +90 picks 2, and being positive gives 3 (right).
        int left = angle < 60 ? 4 : angle < 120 ? 2 : 6;
        return turn > 0 ? left + 1 : left;
    }

    /** Compass heading of segment i in degrees. */
    private static double heading(double[] p, int i) {
        double dLat = p[2 * i + 2] - p[2 * i];
        // Longitude change is scaled by cos(latitude) so east-west distance is comparable to
        // north-south; atan2 then gives 0 for north and 90 for east.
        double dLon = (p[2 * i + 3] - p[2 * i + 1]) * Math.cos(Math.toRadians(p[2 * i]));
        return Math.toDegrees(Math.atan2(dLon, dLat));
    }
}
