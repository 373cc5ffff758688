/*
 * Reports whether a fix came from a mock location provider, using isMock from API 31 on and the
 * deprecated isFromMockProvider before it.
 */
package com.amap.location.signal.impl.util;

import android.location.Location;
import android.os.Build;

/**
 * Tells fixes from a mock location provider.
 */
public class LocationDiagnosis {
    @SuppressWarnings("deprecation")
    public static boolean isDiagnosed(Location location) {
        // A null fix counts as not mocked.
        if (location == null) {
            return false;
        }
        return Build.VERSION.SDK_INT >= 31 ? location.isMock() : location.isFromMockProvider();
    }
}
