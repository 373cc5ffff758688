/*
 * Holds one sampled point of a vehicle track: position, fix time, height, heading, accuracy and
 * speed. VehicleTrackRequest.parseString creates it and fills it through setters from each JSON
 * point object.
 */
package com.amap.sctx.request.vehicletrack;

import com.amap.api.maps.model.LatLng;

public class TrackPoint {
    private LatLng location;
    private long locateTime;
    private double height;
    private double direction;
    private double accuracy;
    private double speed;

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setLocateTime(long locateTime) {
        this.locateTime = locateTime;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }
}
