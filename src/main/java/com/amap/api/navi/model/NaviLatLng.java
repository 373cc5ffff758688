/*
 * Plain latitude/longitude value with value equality; the no-argument constructor leaves both at
 * 0.
 */
package com.amap.api.navi.model;

/**
 * A navigation coordinate.
 */
public class NaviLatLng {
    private double latitude;
    private double longitude;

    public NaviLatLng() {
    }

    public NaviLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Compares with Double.compare, so NaN equals NaN and 0.0 differs from -0.0; hashCode uses the
     * same bits, so the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NaviLatLng)) {
            return false;
        }
        NaviLatLng other = (NaviLatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        // Latitude comes first, so 39.9 and 116.4 give "39.9,116.4".
        return latitude + "," + longitude;
    }
}
