/*
 * Describes a vehicle track query: order, order status, vehicle, and a start and end time. It is
 * passed as a Parcelable and becomes the entity of VehicleTrackRequest, whose buildParams turns
 * these fields into query parameters. Times left unset stay 0 and are still sent.
 */
package com.amap.sctx.request.vehicletrack;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackQuery implements Parcelable {

    private String orderId;
    private String orderStatus;
    private long endTime;
    private long startTime;
    private String vehicleId;

    public TrackQuery() {
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.orderId);
        out.writeString(this.orderStatus);
        out.writeString(this.vehicleId);
        out.writeLong(this.startTime);
        out.writeLong(this.endTime);
    }

    public static final Creator<TrackQuery> CREATOR =
            new Creator<TrackQuery>() {

                @Override
                public TrackQuery createFromParcel(Parcel in) {
                    return new TrackQuery(in);
                }

                @Override
                public TrackQuery[] newArray(int size) {
                    return new TrackQuery[size];
                }

            };

    /**
     * Mirrors writeToParcel: orderId, orderStatus, vehicleId, then startTime before endTime.
     */
    public TrackQuery(Parcel in) {
        this.orderId = in.readString();
        this.orderStatus = in.readString();
        this.vehicleId = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    public long getEndTime() {
        return endTime;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
