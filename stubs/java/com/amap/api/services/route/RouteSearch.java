// Stand-in for the search SDK's route planning: a drive or walk route is the straight line between the two points, with its haversine length.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.Arrays;

public class RouteSearch {
    public RouteSearch(Context context) {
    }

    public DriveRouteResult calculateDriveRoute(LatLng from, LatLng to) {
        return new DriveRouteResult(Arrays.asList(from, to), AMapUtils.calculateLineDistance(from, to));
    }

    public WalkRouteResult calculateWalkRoute(LatLng from, LatLng to) {
        return new WalkRouteResult(Arrays.asList(from, to), AMapUtils.calculateLineDistance(from, to));
    }
}
