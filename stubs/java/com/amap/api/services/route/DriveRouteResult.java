// Stand-in for the search SDK's drive route result: the route's points and its length in metres.
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class DriveRouteResult extends RouteResult {
    public DriveRouteResult(List<LatLng> points, float distance) {
        super(points, distance);
    }

    private DriveRouteResult(Parcel in) {
        super(in);
    }

    public static final Creator<DriveRouteResult> CREATOR = new Creator<DriveRouteResult>() {
        @Override
        public DriveRouteResult createFromParcel(Parcel in) {
            return new DriveRouteResult(in);
        }

        @Override
        public DriveRouteResult[] newArray(int size) {
            return new DriveRouteResult[size];
        }
    };
}
