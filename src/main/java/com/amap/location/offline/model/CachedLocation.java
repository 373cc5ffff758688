package com.amap.location.offline.model;

/**
 * One row of the offline cell cache: a cell, where it was seen (degrees times 1e6), accuracy, confidence and the
 * access points seen with it.
 */
public class CachedLocation {
    public long id;
    public boolean main;
    public boolean existing;
    public int lat;
    public int lng;
    public int accuracy;
    public int confidence;
    public String neighbors;
    public long timestamp;

    public CachedLocation(boolean main, boolean existing, long id, int lat, int lng, int accuracy, int confidence,
            String neighbors, long timestamp) {
        this.main = main;
        this.existing = existing;
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.confidence = confidence;
        this.neighbors = neighbors;
        this.timestamp = timestamp;
    }
}
