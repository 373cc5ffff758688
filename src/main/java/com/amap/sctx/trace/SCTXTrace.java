/*
 * Mutable holder for one stored track, filled through setters; only the point count and the points
 * can be read back.
 */
package com.amap.sctx.trace;

import java.util.List;

/**
 * One stored track of a service user: its id, order (track name), length, time and points.
 */
public class SCTXTrace {
    private int traceId;
    private double distance;
    /**
     * Stored as set, not computed from points, so it can differ from the size of the points list.
     */
    private int pointCount;
    private String orderId;
    private long time;
    private List<SCTXTraceLocation> points;

    public void setTraceId(int traceId) {
        this.traceId = traceId;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<SCTXTraceLocation> getPoints() {
        return points;
    }

    /**
     * The list is kept as given, not copied; a null list stays null.
     */
    public void setPoints(List<SCTXTraceLocation> points) {
        this.points = points;
    }
}
