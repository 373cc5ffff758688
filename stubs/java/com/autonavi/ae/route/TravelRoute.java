// Stand-in for the navigation engine's ride, walk or e-bike route.
package com.autonavi.ae.route;

public class TravelRoute extends Route {
    private final int routeType;

    public TravelRoute(long pathId, int routeType, double[] points, int[] wayPointIndexes, int length, int time) {
        super(pathId, 0, points, wayPointIndexes, length, time);
        this.routeType = routeType;
    }

    public int getRouteType() { return routeType; }
}
