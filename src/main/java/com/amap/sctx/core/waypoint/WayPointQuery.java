/*
 * Groups a list of WayPoints with an optional start and end Poi and sends them through an Android
 * Parcel. hasContent() returns true if the list has at least one entry or either Poi is non-null.
 * It returns false for a null or empty list when both Poi are null. The Parcel round trip writes
 * the typed list first and then the two Poi, and the Parcel constructor reads them in that order.
 */
package com.amap.sctx.core.waypoint;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;

import java.util.List;

public class WayPointQuery implements Parcelable {
	private Poi startPoi;
	private Poi endPoi;

	private List<WayPoint> waypoints;


	public List<WayPoint> getWaypoints() {
		return waypoints;
	}
	
	public boolean hasContent() {
		if (null != this.waypoints && this.waypoints.size() > 0)
			return true;
		if (null != this.startPoi)
			return true;
		if (null != this.endPoi)
			return true;
		
		return false;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // writeTypedList writes each element through its own writeToParcel, so the constructor
        // must rebuild the list with WayPoint.CREATOR.
        dest.writeTypedList(waypoints);
        dest.writeParcelable(startPoi,flags);
        dest.writeParcelable(endPoi,flags);

    }

    public static final Parcelable.Creator<WayPointQuery> CREATOR = new Parcelable.Creator<WayPointQuery>() {
        @Override
        public WayPointQuery createFromParcel(Parcel source) {
            return new WayPointQuery(source);
        }

        @Override
        public WayPointQuery[] newArray(int size) {
            return new WayPointQuery[size];
        }
    };

    public WayPointQuery(Parcel in) {

        waypoints = in.createTypedArrayList(WayPoint.CREATOR);
        startPoi = in.readParcelable(LatLng.class.getClassLoader());
        endPoi = in.readParcelable(LatLng.class.getClassLoader());
    }

    public void setWaypoints(List<WayPoint> waypoints) {
        this.waypoints = waypoints;
    }
    
    public WayPointQuery() {
	}

	public Poi getEndPoi() {
		return endPoi;
	}

	public Poi getStartPoi() {
		return startPoi;
	}

	public void setEndPoi(Poi endPoi) {
		this.endPoi = endPoi;
	}

	public void setStartPoi(Poi startPoi) {
		this.startPoi = startPoi;
	}
}
