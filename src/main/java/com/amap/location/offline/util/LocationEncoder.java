package com.amap.location.offline.util;

import com.amap.location.support.bean.location.AmapLocationNetwork;

/**
 * One-line text of a fix for the offline locator's log: longitude, latitude, accuracy, cache type, time.
 */
public class LocationEncoder {
    public static String encode(AmapLocationNetwork location) {
        if (location == null) {
            return "null";
        }
        return location.getLongitude() + "," + location.getLatitude() + "," + location.getAccuracy() + ","
                + location.getCacheType() + "," + location.getLocationUtcTime();
    }
}
