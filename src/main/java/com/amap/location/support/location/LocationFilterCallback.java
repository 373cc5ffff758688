/*
 * Binds a fixed priority to one locator's callbacks. Main fixes go through the filter's priority
 * check, secondary fixes go straight to onSubLocationReport, and status changes are ignored.
 */
package com.amap.location.support.location;

import com.amap.location.support.bean.location.AmapLocation;

/**
 * Hands one source's fixes to a priority filter under that source's priority.
 */
public class LocationFilterCallback extends AbstractLocationCallback {
    private final int priority;
    private final AbstractPriorityLocationFilter filter;

    public LocationFilterCallback(int priority, AbstractPriorityLocationFilter filter) {
        this.priority = priority;
        this.filter = filter;
    }

    @Override
    public void onLocationChanged(AmapLocation location) {
        // The filter drops this fix if a higher-priority fix was reported within its timeout.
        filter.onLocation(priority, location);
    }

    @Override
    public void onSubLocationChanged(AmapLocation location) {
        filter.onSubLocationReport(location);
    }

    @Override
    public void onStatusChanged(String provider, int status) {
    }
}
