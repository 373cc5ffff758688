/*
 * Holds one pushed route choice and moves it between Android components as a Parcel. Setters fill
 * it as the push is read. The getters give back the route id, the passenger's position and the
 * time stamp. The Parcel constructor and writeToParcel handle the six fields in one shared order,
 * with the position stored as a nested Parcelable.
 */
package com.amap.sctx.request.push.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * A route choice pushed by the order's other side: the chosen route id, the result code and text, where it came
 * from, the passenger's position and when it arrived.
 */
public class PushRouteInfo implements Parcelable {
    private String selectRouteId;
    private int errorCode;
    private String errorDetail;
    private int sourceType;
    private LatLng passengerLocation;
    private String timestamp;

    public PushRouteInfo() {
    }

    /**
     * Field order here must match writeToParcel exactly: id, code, detail, source type, position,
     * time stamp.
     */
    protected PushRouteInfo(Parcel in) {
        selectRouteId = in.readString();
        errorCode = in.readInt();
        errorDetail = in.readString();
        sourceType = in.readInt();
        // The LatLng class loader is passed so Android can rebuild the nested position; a null
        // position written by writeParcelable comes back as null.
        passengerLocation = in.readParcelable(LatLng.class.getClassLoader());
        timestamp = in.readString();
    }

    /**
     * Returns the id stored through setSelectRouteId.
     */
    public String getRouteId() {
        return selectRouteId;
    }

    /** Where the passenger was when choosing the route. */
    public LatLng getEndPosition() {
        return passengerLocation;
    }

    /** The push's time stamp identifies the choice. */
    public String getRequestId() {
        return timestamp;
    }

        /**
         * Stores the id that getRouteId returns.
         */
        public void setSelectRouteId(String selectRouteId) {
        this.selectRouteId = selectRouteId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setPassengerLocation(LatLng passengerLocation) {
        this.passengerLocation = passengerLocation;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(selectRouteId);
        dest.writeInt(errorCode);
        dest.writeString(errorDetail);
        dest.writeInt(sourceType);
        // A null position is allowed: Parcel writes a null marker, and the constructor reads it
        // back as null, not an empty LatLng.
        dest.writeParcelable(passengerLocation, flags);
        dest.writeString(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this creator to rebuild route choices from a Parcel; newArray returns an array
     * of nulls.
     */
    public static final Creator<PushRouteInfo> CREATOR = new Creator<PushRouteInfo>() {
        @Override
        public PushRouteInfo createFromParcel(Parcel in) {
            return new PushRouteInfo(in);
        }

        @Override
        public PushRouteInfo[] newArray(int size) {
            return new PushRouteInfo[size];
        }
    };
}
