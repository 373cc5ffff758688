/*
 * Plain mutable holder for one fix. Each field has a getter and setter with no checks, and
 * toString joins the provider, types, position, accuracy and UTC time with commas.
 */
package com.amap.location.type.location;

/**
 * A position fix as the location SDK hands it to its callers.
 */
public class Location {
    protected String provider;
    protected int type;
    /**
     * Starts at -999 rather than 0, so a fix whose sub type is never set carries -999 into
     * toString.
     */
    protected int subType = -999;
    /**
     * Latitude and longitude are plain doubles with no range check, so the setters accept any
     * value, NaN included.
     */
    protected double latitude;
    protected double longitude;
    protected double altitude;
    protected float accuracy;
    protected float speed;
    protected float bearing;
    /**
     * Kept apart from locationTickTime. The two are separate stamps, and neither is derived from
     * the other in this class.
     */
    protected long locationUtcTime;
    protected long locationTickTime;
    protected int diagnosisType;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public long getLocationUtcTime() {
        return locationUtcTime;
    }

    public void setLocationUtcTime(long locationUtcTime) {
        this.locationUtcTime = locationUtcTime;
    }

    /** Elapsed-realtime stamp of the fix, in nanoseconds. */
    public long getLocationTickTime() {
        return locationTickTime;
    }

    public void setLocationTickTime(long locationTickTime) {
        this.locationTickTime = locationTickTime;
    }

    /** 1 when the fix comes from a mock provider. */
    public int getDiagnosisType() {
        return diagnosisType;
    }

    public void setDiagnosisType(int diagnosisType) {
        this.diagnosisType = diagnosisType;
    }

    @Override
    public String toString() {
        // Omits altitude, speed, bearing, tick time and diagnosis type. Doubles use default string
        // conversion, so 39.9 prints as 39.9, unlike the six-decimal form TextUtils writes.
        return provider + "," + type + "," + subType + "," + latitude + "," + longitude + "," + accuracy + ","
                + locationUtcTime;
    }
}
