// Stand-in for the search SDK's route result base: the route's points and its length in metres.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteResult implements Parcelable {
    private final List<LatLng> points = new ArrayList<>();
    private final float distance;

    protected RouteResult(List<LatLng> points, float distance) {
        this.points.addAll(points);
        this.distance = distance;
    }

    /** Reads what {@link #writeToParcel} wrote. */
    protected RouteResult(Parcel in) {
        in.readTypedList(points, LatLng.CREATOR);
        distance = in.readFloat();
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
}
