package com.amap.sctx.core;

import com.amap.api.maps.model.LatLng;

/**
 * Where a position falls on a route: the index of the route point it follows, the matched position, whether it lies
 * on the route, and the bearing there.
 */
public class LocationMatch2 {
    private final int index;
    private final LatLng position;
    private final boolean onRoute;
    private float bearing;

    public LocationMatch2(int index, LatLng position, boolean onRoute) {
        this.index = index;
        this.position = position;
        this.onRoute = onRoute;
    }

    public int getIndex() {
        return index;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isOnRoute() {
        return onRoute;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }
}
