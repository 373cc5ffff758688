package com.amap.sctx.core.routeinfo;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * A route as the map draws it: id, points, traffic segments along the points, and whether it is the chosen one.
 */
public interface RouteInfo {
    String getRouteId();

    List<LatLng> getPoints();

    List<CongestionSegment> getTextureSegments();

    boolean isPrimary();
}
