/*
 * Carries one location report: the user and sub-order ids, the current location with its time and
 * accuracy, a type, and, for type 1, the trip's start and end with their names plus an order
 * status. UploadLocationRequest reads it through the getters to build its JSON body. The class can
 * also be written to and rebuilt from a Parcel, and both directions keep one fixed field order.
 */
package com.amap.sctx.request.userinfo.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public class LocationReport implements Parcelable {

    private LatLng endLocation;
    private LatLng startLocation;
    private String userId;
    private String subOrderId;
    private LatLng location;
    private String time;
    private double accuracy;
    /**
     * Only type 1 makes UploadLocationRequest send the start, end and orderStatus fields; any
     * other value sends just the location fields.
     */
    private int type;
    private String startName;
    private String endName;
    /**
     * Sent only for type 1 reports; it defaults to 0.
     */
    private int orderStatus;


    public LocationReport(){}






    /**
     * Reads fields in the exact order writeToParcel writes them, which differs from the
     * declaration order. LatLng values are read with LatLng's own class loader and come back null
     * when they were written as null.
     */
    public LocationReport(Parcel parcel) {
        this.userId = parcel.readString();
        this.subOrderId = parcel.readString();
        this.location = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
        this.time = parcel.readString();
        this.accuracy = parcel.readDouble();
        this.type = parcel.readInt();
        this.startLocation = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
        this.endLocation = (LatLng)parcel.readParcelable(LatLng.class.getClassLoader());
        this.startName = parcel.readString();
        this.endName = parcel.readString();
        this.orderStatus = parcel.readInt();
    }

    public double getAccuracy() {
        return this.accuracy;
    }

    public void setLocation(LatLng latLng) {
        this.location = latLng;
    }

    public void setStartLocation(LatLng latLng) {
        this.startLocation = latLng;
    }

    public LatLng getLocation() {
        return this.location;
    }

    public String getUserId() {
        return this.userId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public LatLng getStartLocation() {
        return this.startLocation;
    }

    public String getStartName() {
        return this.startName;
    }

    public String getSubOrderId() {
        return subOrderId;
    }

    public String getTime() {
        return this.time;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Changing this order, or adding a field here, needs the same change in the Parcel
        // constructor; otherwise every later read picks up the wrong value.
        parcel.writeString(userId);
        parcel.writeString(subOrderId);
        parcel.writeParcelable(location, flags);
        parcel.writeString(time);
        parcel.writeDouble(accuracy);
        parcel.writeInt(type);
        parcel.writeParcelable(startLocation, flags);
        parcel.writeParcelable(endLocation, flags);
        parcel.writeString(startName);
        parcel.writeString(endName);
        parcel.writeInt(orderStatus);
    }


    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setUserId(String string) {
        this.userId = string;
    }

    public void setStartName(String string) {
        this.startName = string;
    }

    public void setSubOrderId(String string) {
        this.subOrderId = string;
    }

    public void setTime(String string) {
        this.time = string;
    }

    public void setEndLocation(LatLng latLng) {
        this.endLocation = latLng;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEndName() {
        return this.endName;
    }

    public void setEndName(String string) {
        this.endName = string;
    }

    public LatLng getEndLocation() {
        return this.endLocation;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationReport> CREATOR = new Creator<LocationReport>() {
        @Override
        public LocationReport createFromParcel(Parcel in) {
            return new LocationReport(in);
        }

        @Override
        public LocationReport[] newArray(int size) {
            return new LocationReport[size];
        }
    };
}
