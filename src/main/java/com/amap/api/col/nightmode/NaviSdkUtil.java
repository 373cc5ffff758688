package com.amap.api.col.nightmode;

import com.amap.api.navi.model.NaviLatLng;

/**
 * Navigation helpers: distance and route-type codes.
 */
public final class NaviSdkUtil {
    private static final double EARTH_RADIUS = 6371000.0;

    /** Great-circle distance in metres. */
    public static float distance(NaviLatLng from, NaviLatLng to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h))));
    }

    /** The public calculation type of an engine calculation type (they are the same numbers). */
    public static int toCalcRouteType(int engineType) {
        return engineType;
    }
}
