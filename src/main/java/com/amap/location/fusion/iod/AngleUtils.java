/*
 * Measures how sharply the path a, b, c turns at b. It takes the two initial great-circle bearings
 * and folds their difference into 0 to 180 degrees.
 */
package com.amap.location.fusion.iod;

import com.amap.location.support.bean.location.AmapLocation;

/**
 * How much a path a, b, c turns at b, in degrees (0 straight on, 180 back).
 */
public class AngleUtils {

    public static double turnAngle(AmapLocation a, AmapLocation b, AmapLocation c) {
        // For bearings 170 and -170, the difference of 340 folds to 20.
        double diff = Math.abs(bearing(a, b) - bearing(b, c)) % 360;
        return diff > 180 ? 360 - diff : diff;
    }

    private static double bearing(AmapLocation from, AmapLocation to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        // atan2 gives -180 to 180 degrees, with 0 as north and 90 as east.
        return Math.toDegrees(Math.atan2(y, x));
    }
}
