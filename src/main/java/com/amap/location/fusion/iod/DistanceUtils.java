/*
 * Computes great-circle distance with the haversine formula on a sphere of mean Earth radius.
 */
package com.amap.location.fusion.iod;

/**
 * Great-circle distance in metres; longitude first.
 */
public class DistanceUtils {
    private static final double EARTH_RADIUS = 6371008.8;

    public static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // The clamp keeps rounding from pushing asin's argument above 1, which would give NaN for
        // near-antipodal points.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
