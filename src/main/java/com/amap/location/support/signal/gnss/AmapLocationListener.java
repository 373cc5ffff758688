package com.amap.location.support.signal.gnss;

import com.amap.location.support.bean.location.AmapLocation;

/**
 * Receives fixes of a location provider; carries the request's name, interval, distance and whether
 * mock fixes are dropped.
 */
public abstract class AmapLocationListener {
    private String name;
    private long minTime;
    private double minDistance;
    private boolean filterMock;

    public AmapLocationListener() {
    }

    public AmapLocationListener(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public double getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(double minDistance) {
        this.minDistance = minDistance;
    }

    public boolean isFilterMock() {
        return filterMock;
    }

    public void setFilterMock(boolean filterMock) {
        this.filterMock = filterMock;
    }

    public abstract void onLocationChanged(AmapLocation location);

    public abstract void onProviderEnabled(String provider);

    public abstract void onProviderDisabled(String provider);

    public abstract void onStatusChanged(String provider, int status);

    /** A fix of a secondary source; ignored unless a listener wants it. */
    public void onSubLocationReport(AmapLocation location) {
    }
}
