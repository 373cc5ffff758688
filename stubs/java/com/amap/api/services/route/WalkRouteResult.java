// Stand-in for the search SDK's walk route result: the route's points and its length in metres.
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class WalkRouteResult extends RouteResult {
    public WalkRouteResult(List<LatLng> points, float distance) {
        super(points, distance);
    }

    private WalkRouteResult(Parcel in) {
        super(in);
    }

    public static final Creator<WalkRouteResult> CREATOR = new Creator<WalkRouteResult>() {
        @Override
        public WalkRouteResult createFromParcel(Parcel in) {
            return new WalkRouteResult(in);
        }

        @Override
        public WalkRouteResult[] newArray(int size) {
            return new WalkRouteResult[size];
        }
    };
}
