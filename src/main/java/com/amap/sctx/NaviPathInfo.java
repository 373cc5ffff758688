/*
 * Holds one calculated route's figures for RouteInfo users and carries them across Android
 * Parcels. writeToParcel and the Parcel constructor must keep the same order: route id, label,
 * four ints, primary as an int, then the point list. A Parcel is read back by position, so a field
 * added on one side only shifts every later read. getTextureSegments always returns null here.
 */
package com.amap.sctx;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.core.routeinfo.CongestionSegment;
import com.amap.sctx.core.routeinfo.RouteInfo;

import java.util.List;

/**
 * A calculated route: id, label, distance (m), estimated time (s), toll, traffic lights and points.
 */
public class NaviPathInfo implements Parcelable, RouteInfo {
    private String routeId;
    private String label;
    private int distance;
    private int estimatedTime;
    private int tollCost;
    private int trafficLightCount;
    private boolean primary;
    private List<LatLng> points;

    public NaviPathInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; primary comes back true only for the value
     * 1.
     */
    protected NaviPathInfo(Parcel in) {
        routeId = in.readString();
        label = in.readString();
        distance = in.readInt();
        estimatedTime = in.readInt();
        tollCost = in.readInt();
        trafficLightCount = in.readInt();
        primary = in.readInt() == 1;
        // When a null list was written, createTypedArrayList gives null, so points may be null
        // after a round trip.
        points = in.createTypedArrayList(LatLng.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(routeId);
        dest.writeString(label);
        dest.writeInt(distance);
        dest.writeInt(estimatedTime);
        dest.writeInt(tollCost);
        dest.writeInt(trafficLightCount);
        // The boolean goes out as 1 or 0, to match the "== 1" check on the reading side.
        dest.writeInt(primary ? 1 : 0);
        dest.writeTypedList(points);
    }

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild a NaviPathInfo, or an
     * array of them, from a Parcel.
     */
    public static final Creator<NaviPathInfo> CREATOR = new Creator<NaviPathInfo>() {
        @Override
        public NaviPathInfo createFromParcel(Parcel in) {
            return new NaviPathInfo(in);
        }

        @Override
        public NaviPathInfo[] newArray(int size) {
            return new NaviPathInfo[size];
        }
    };

    @Override
    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getEstimatedTime() {
        return estimatedTime;
    }

    public void setEstimatedTime(int estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public int getTollCost() {
        return tollCost;
    }

    public void setTollCost(int tollCost) {
        this.tollCost = tollCost;
    }

    public int getTrafficLightCount() {
        return trafficLightCount;
    }

    public void setTrafficLightCount(int trafficLightCount) {
        this.trafficLightCount = trafficLightCount;
    }

    @Override
    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    @Override
    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * The list is kept as given, not copied, so later changes by the caller show through
     * getPoints.
     */
    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    /** A plain route has no traffic segments; RouteTrafficInfo has. */
    @Override
    public List<CongestionSegment> getTextureSegments() {
        return null;
    }
}
