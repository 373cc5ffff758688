/*
 * Immutable latitude/longitude pair; the constructor sets both fields once and they are only read
 * afterwards.
 */
package com.amap.api.navi.model.search;

/**
 * The coordinate of a resolved POI.
 */
public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
