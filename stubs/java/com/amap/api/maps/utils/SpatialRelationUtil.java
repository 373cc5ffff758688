// Stand-in for the map SDK's spatial helpers: the nearest point on a polyline (local flat projection in metres).
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {
    public static final double A_HALF_CIRCLE_DEGREE = 180.0;
    public static final int MIN_OFFSET_DEGREE = 90;

    /** Index of the segment start and the nearest point on the line, or null for no points. */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        return nearest(points, point, Double.NaN, Double.MAX_VALUE);
    }

    /**
     * As above, over the segments whose direction is within 90 degrees of {@code bearing} and whose nearest point
     * lies within {@code maxDistance} metres; null when none does.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point, float bearing, double maxDistance) {
        return nearest(points, point, bearing, maxDistance);
    }

    private static Pair<Integer, LatLng> nearest(List<LatLng> points, LatLng p, double bearing, double maxDistance) {
        if (points == null || points.isEmpty() || p == null) {
            return null;
        }
        if (points.size() == 1) {
            LatLng only = points.get(0);
            return AMapUtils.calculateLineDistance(only, p) <= maxDistance ? new Pair<>(0, only) : null;
        }
        double kx = Math.cos(Math.toRadians(p.latitude)) * Math.PI * AMapUtils.EARTH_RADIUS / 180.0;
        double ky = Math.PI * AMapUtils.EARTH_RADIUS / 180.0;
        int bestIndex = -1;
        LatLng best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < points.size() - 1; i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(i + 1);
            double ax = (a.longitude - p.longitude) * kx;
            double ay = (a.latitude - p.latitude) * ky;
            double bx = (b.longitude - p.longitude) * kx;
            double by = (b.latitude - p.latitude) * ky;
            if (!Double.isNaN(bearing) && (ax != bx || ay != by)) {
                double seg = Math.toDegrees(Math.atan2(bx - ax, by - ay));
                double diff = Math.abs(((seg - bearing) % 360 + 540) % 360 - 180);
                if (diff > MIN_OFFSET_DEGREE) {
                    continue;
                }
            }
            double dx = bx - ax;
            double dy = by - ay;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
            double qx = ax + t * dx;
            double qy = ay + t * dy;
            double d = Math.sqrt(qx * qx + qy * qy);
            if (d < bestDist) {
                bestDist = d;
                bestIndex = i;
                best = new LatLng(p.latitude + qy / ky, p.longitude + qx / kx);
            }
        }
        if (best == null || bestDist > maxDistance) {
            return null;
        }
        return new Pair<>(bestIndex, best);
    }
}
