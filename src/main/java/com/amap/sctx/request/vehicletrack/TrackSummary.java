/*
 * Top-level track data: total distance, duration and time span, plus the segments in server order.
 * tracks stays null when the reply lists no segments.
 */
package com.amap.sctx.request.vehicletrack;

import java.util.LinkedList;

public class TrackSummary {
    private long distance;
    private long duration;
    private long endTime;
    private long startTime;
    private LinkedList<TrackSegment> tracks;

    public long getDistance() {
        return distance;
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

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setTracks(LinkedList<TrackSegment> tracks) {
        this.tracks = tracks;
    }
}
