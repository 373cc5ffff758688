package com.amap.location.collect.filter;

import com.amap.location.support.bean.location.AmapLocation;

/**
 * Which GNSS fixes are worth collecting: a real position from the gps provider, not a mock, with an
 * accuracy of at most 100 m.
 */
public class LocationValidator {
    public static boolean isValid(AmapLocation location) {
        return AmapLocation.isLocationCorrect(location) && "gps".equals(location.getProvider())
                && location.getDiagnosisType() == 0 && location.getAccuracy() > 0 && location.getAccuracy() <= 100;
    }
}
