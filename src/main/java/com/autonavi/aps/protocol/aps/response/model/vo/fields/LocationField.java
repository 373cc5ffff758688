/*
 * Carries a located position as latitude, longitude and accuracy through plain getters and
 * setters.
 */
package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * A located position: degrees and accuracy in metres.
 */
public final class LocationField {
    private double latitude;
    private double longitude;
    private float accuracy;

    public final double getLatitude() {
        return latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final float getAccuracy() {
        return accuracy;
    }

    /**
     * The double argument is narrowed to float, so accuracy keeps only float precision, about
     * seven significant digits, and reads back as a float.
     */
    public final void setAccuracy(double accuracy) {
        this.accuracy = (float) accuracy;
    }
}
