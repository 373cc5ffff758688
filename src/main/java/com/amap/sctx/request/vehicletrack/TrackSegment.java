/*
 * Holds one segment of a track: its distance, duration and time span, plus the ordered points.
 * points stays null when the server sent none.
 */
package com.amap.sctx.request.vehicletrack;

import java.util.LinkedList;

public class TrackSegment {
    private long distance;
    private long duration;
    private long endTime;
    private long startTime;
    private LinkedList<TrackPoint> points;

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setPoints(LinkedList<TrackPoint> points) {
        this.points = points;
    }
}
