/*
 * Holds a waypoint result: via points and start/end points as LatLng lists, a time string for
 * each, and an int status, all carried through an Android Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order, because the Parcel stores no field names. CREATOR is
 * how the framework rebuilds instances and arrays.
 */
package com.amap.sctx.request.waypoints.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class WayPointsQuery implements Parcelable {
    public List<LatLng> viaPoints;
    /**
     * 起始点
     */
    public List<LatLng> startEnd;
    public String viaPointsTime;
    public String startEndTime;

    public int status;

    public String getStartEndTime() {
        return startEndTime;
    }

    public String getViaPointsTime() {
        return viaPointsTime;
    }

    @Override
    public String toString() {
        return "RouteTrackResult{" +
                "viaPoints=" + viaPoints +
                ", startEnd=" + startEnd +
                ", viaPointsTime=" + viaPointsTime +
                ", startEndTime=" + startEndTime +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each typed list is written as a count followed by its elements. A null list is written
        // as a marker that createTypedArrayList reads back as null, so null and empty stay
        // distinct.
        dest.writeTypedList(this.viaPoints);
        dest.writeTypedList(this.startEnd);
        dest.writeString(this.viaPointsTime);
        dest.writeString(this.startEndTime);
        dest.writeInt(this.status);
    }

    public WayPointsQuery() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Reordering either side shifts
     * every later value, for example status would pick up bytes of a string.
     */
    public WayPointsQuery(Parcel in) {
        this.viaPoints = in.createTypedArrayList(LatLng.CREATOR);
        this.startEnd = in.createTypedArrayList(LatLng.CREATOR);
        this.viaPointsTime = in.readString();
        this.startEndTime = in.readString();
        this.status = in.readInt();
    }

    public static final Creator<WayPointsQuery> CREATOR = new Creator<WayPointsQuery>() {
        @Override
        public WayPointsQuery createFromParcel(Parcel source) {
            return new WayPointsQuery(source);
        }

        @Override
        public WayPointsQuery[] newArray(int size) {
            return new WayPointsQuery[size];
        }
    };
}
