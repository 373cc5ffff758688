package com.amap.sctx.core.mapregion;

/**
 * Decides what the camera shows for a trip. Order status 1 (to the pick-up) and 3 (on the trip)
 * show the car, the route still ahead and the end; status 2 (waiting at the pick-up) shows the
 * car and the end; any other status has nothing to fit. Display mode 1 shows the whole trip
 * instead: start, end and the route. The passenger's position (the center point) joins while
 * the car drives to the pick-up, when the passenger's location counts for the zoom.
 */
public class MapRegionCalculator {
    public static final int DISPLAY_MODE_WHOLE_ROUTE = 1;

    public static MapRegion calculate(boolean uploadMode, int routeStatus, int displayMode, int zoomType,
                                      int routeProgress, boolean passengerCalcZoom) {
        if (routeStatus < 1 || routeStatus > 3) {
            return null;
        }
        MapRegion region = new MapRegion();
        region.includeEnd = true;
        if (displayMode == DISPLAY_MODE_WHOLE_ROUTE) {
            region.includeStart = true;
            region.includeRoute = true;
            return region;
        }
        region.includeCar = true;
        region.includeRoute = routeStatus != 2;
        region.includeCenter = routeStatus == 1 && passengerCalcZoom;
        return region;
    }
}
