// Stand-in for the navigation engine's observer of routes calculated apart from the guided one.
package com.autonavi.amap.navicore;

import com.autonavi.ae.guide.CalcRouteInfo;
import com.autonavi.ae.route.Route;
import com.autonavi.ae.route.TravelRoute;

public interface IndependentRouteObserver {
    void onNewDriveRouteSuccess(Route[] routes, long pathId);
    void onNewRouteError(CalcRouteInfo info);
    void onNewTravelRouteSuccess(TravelRoute[] routes, long pathId);
}
