package com.amap.sctx.request.selectroute.query;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.core.waypoint.WayPointInfo2;

import java.util.List;

/**
 * A route choice asked for by the order's other side: the route, order status, strategy, type, start, end,
 * waypoints and routing switches.
 */
public class SelectRouteQueryParams {
    public String routeId;
    public String requestId;
    public int selectSource;
    public int orderStatus;
    public int strategy;
    public int type;
    public String bin;
    public LatLng startPoint;
    public LatLng endPoint;
    public List<WayPointInfo2> viaInfos;
    public int ferry;
    public int routeUserType;
    public int disableEndDispatch;
    public int bizScene;
}
