// Stand-in for the search SDK's drive route result: the route's points and its length in metres.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DriveRouteResult implements Parcelable {
    private final List<LatLng> points = new ArrayList<>();
    private final float distance;

    public DriveRouteResult(List<LatLng> points, float distance) {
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

    public static final Creator<DriveRouteResult> CREATOR = new Creator<DriveRouteResult>() {
        @Override
        public DriveRouteResult createFromParcel(Parcel in) {
            List<LatLng> points = new ArrayList<>();
            in.readTypedList(points, LatLng.CREATOR);
            return new DriveRouteResult(points, in.readFloat());
        }

        @Override
        public DriveRouteResult[] newArray(int size) {
            return new DriveRouteResult[size];
        }
    };
}
