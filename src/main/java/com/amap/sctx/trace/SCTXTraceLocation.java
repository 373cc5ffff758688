/*
 * Mutable holder for one track point; most setters take doubles while several getters return
 * floats.
 */
package com.amap.sctx.trace;

import com.amap.api.maps.model.LatLng;

/**
 * One stored point of a track: position, direction, height, speed (km/h), accuracy and fix time (ms).
 */
public class SCTXTraceLocation {
    private LatLng location;
    /**
     * direction, speed and accuracy are kept as float, and their setters narrow the double; for
     * example, 12.345678901 is stored as about 12.345679.
     */
    private float direction;
    /**
     * height alone stays a double, so it keeps full precision.
     */
    private double height;
    private float speed;
    private float accuracy;
    /**
     * Stored exactly as given; nothing here converts its unit.
     */
    private long locatetime;

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(double direction) {
        this.direction = (float) direction;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = (float) speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = (float) accuracy;
    }

    public long getLocatetime() {
        return locatetime;
    }

    public void setLocatetime(long locatetime) {
        this.locatetime = locatetime;
    }
}
