// Stand-in for the search SDK's walk route result: the route's points and its length in metres.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteResult implements Parcelable {
    private final List<LatLng> points = new ArrayList<>();
    private final float distance;

    public WalkRouteResult(List<LatLng> points, float distance) {
        this.points.addAll(points);
        this.distance = distance;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getDistance() {
        return distance;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(points);
        dest.writeFloat(distance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WalkRouteResult> CREATOR = new Creator<WalkRouteResult>() {
        @Override
        public WalkRouteResult createFromParcel(Parcel in) {
            List<LatLng> points = new ArrayList<>();
            in.readTypedList(points, LatLng.CREATOR);
            return new WalkRouteResult(points, in.readFloat());
        }

        @Override
        public WalkRouteResult[] newArray(int size) {
            return new WalkRouteResult[size];
        }
    };
}
