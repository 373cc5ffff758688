/*
 * Describes one car-pool passenger as a mutable bean that can be sent through a Parcel. The
 * default constructor leaves every field null or 0 until the setters fill it. The Parcel
 * constructor and writeToParcel share one field order. getState is worked out from orderStatus, so
 * it has no field of its own and is not parcelled.
 */
package com.amap.sctx;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * A passenger of a car-pool trip: user id, order status, the indexes of the way points where the passenger gets
 * in and out, and those two positions.
 */
public class UserInfo implements Parcelable {
    private String userId;
    private int orderStatus;
    private int startWayPointIndex;
    private int endWayPointIndex;
    private LatLng startPoint;
    private LatLng endPoint;

    public UserInfo() {
    }

    /**
     * The read order is the user id, the three ints (status, start index, end index), then the two
     * positions. It must match writeToParcel exactly, or later values come back shifted into the
     * wrong fields.
     */
    protected UserInfo(Parcel in) {
        userId = in.readString();
        orderStatus = in.readInt();
        startWayPointIndex = in.readInt();
        endWayPointIndex = in.readInt();
        startPoint = in.readParcelable(LatLng.class.getClassLoader());
        endPoint = in.readParcelable(LatLng.class.getClassLoader());
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /** 0 while the passenger waits to be picked up, 1 once on board (order status 3 or later). */
    public int getState() {
        // Worked values: status 2 gives 0, status 3 or 5 gives 1, and a status never set (0) or a
        // negative one gives 0. Changing the order status is therefore enough to change the state.
        return orderStatus >= 3 ? 1 : 0;
    }

    public int getStartWayPointIndex() {
        return startWayPointIndex;
    }

    public void setStartWayPointIndex(int index) {
        this.startWayPointIndex = index;
    }

    public int getEndWayPointIndex() {
        return endWayPointIndex;
    }

    public void setEndWayPointIndex(int index) {
        this.endWayPointIndex = index;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence in step with the Parcel constructor: string, orderStatus,
        // startWayPointIndex, endWayPointIndex, startPoint, endPoint.
        dest.writeString(userId);
        dest.writeInt(orderStatus);
        dest.writeInt(startWayPointIndex);
        dest.writeInt(endWayPointIndex);
        dest.writeParcelable(startPoint, flags);
        dest.writeParcelable(endPoint, flags);
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
