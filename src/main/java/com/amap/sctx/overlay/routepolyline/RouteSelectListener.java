package com.amap.sctx.overlay.routepolyline;

import com.amap.sctx.core.routeinfo.RouteInfo;

/**
 * Told which route became the selected one, after a tap on an alternative route or a selection
 * by id.
 */
public interface RouteSelectListener {
    void onRouteSelected(RouteInfo routeInfo);
}
