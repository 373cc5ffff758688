/*
 * Builds comma-separated one-line text of a fix for the logs. getLocationLog starts from
 * getSimpleLocationLog with no extra value, then appends the motion fields, plus three more for a
 * network fix. A null fix gives the text "null" from either method.
 */
package com.amap.location.support.util;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;

/**
 * Text helpers and the one-line form of a fix used in the logs.
 */
public class TextUtils {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Field order is provider, latitude, longitude, accuracy, UTC time, altitude, speed, bearing
     * and sub type, then retype, resubtype and cache type for a network fix.
     */
    public static String getLocationLog(AmapLocation location) {
        if (location == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(getSimpleLocationLog(location, null));
        sb.append(',').append(location.getAltitude()).append(',').append(location.getSpeed()).append(',')
                .append(location.getBearing()).append(',').append(location.getSubType());
        if (location instanceof AmapLocationNetwork) {
            AmapLocationNetwork network = (AmapLocationNetwork) location;
            sb.append(',').append(network.getRetype()).append(',').append(network.getResubtype()).append(',')
                    .append(network.getCacheType());
        }
        return sb.toString();
    }

    /** Provider, position, accuracy and time, followed by the extra value when there is one. */
    public static String getSimpleLocationLog(AmapLocation location, Object extra) {
        if (location == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        // Locale.US keeps the decimal point a period whatever the device locale, and %.6f fixes
        // six decimals, so a latitude of 39.9 is written as 39.900000.
        sb.append(location.getProvider()).append(',')
                .append(String.format(java.util.Locale.US, "%.6f", location.getLatitude())).append(',')
                .append(String.format(java.util.Locale.US, "%.6f", location.getLongitude())).append(',')
                .append(location.getAccuracy()).append(',').append(location.getLocationUtcTime());
        if (extra != null) {
            sb.append(',').append(extra);
        }
        return sb.toString();
    }
}
