package com.amap.api.navi.model;

/**
 * Distance (m) and time (s) left to one way point.
 */
public class AMapNaviToViaInfo {
    private final int distance;
    private final int time;

    public AMapNaviToViaInfo(int distance, int time) {
        this.distance = distance;
        this.time = time;
    }

    public int getDistance() { return distance; }
    public int getTime() { return time; }
}
