/*
 * Carries a passenger waypoint's position, arrival flag, remaining time and remaining distance,
 * and passes it between components as an Android Parcelable. writeToParcel and the Parcel
 * constructor must use the same field order: remainTime, remainDistance, position, then arrived as
 * an int.
 */
package com.amap.sctx;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public class PassengerWayPointInfo implements Parcelable {
    private boolean arrived = false;
    private LatLng position = null;
    private int remainDistance = 0;
    private int remainTime = 0;

    /**
     * Used by the Android Parcel framework to rebuild instances through the Parcel constructor.
     */
    public static final Creator<PassengerWayPointInfo> CREATOR = new Creator<PassengerWayPointInfo>() {

        @Override // android.os.Parcelable.Creator
        public PassengerWayPointInfo createFromParcel(Parcel parcel) {
            return new PassengerWayPointInfo(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public PassengerWayPointInfo[] newArray(int size) {
            return new PassengerWayPointInfo[size];
        }
    };

    public PassengerWayPointInfo(LatLng latLng, boolean arrived, int remainTime, int remainDistance) {
        this.position = latLng;
        this.arrived = arrived;
        this.remainTime = remainTime;
        this.remainDistance = remainDistance;
    }

    /**
     * No special contents such as file descriptors are reported.
     */
    public int describeContents() {
        return 0;
    }

    public LatLng getPosition() {
        return this.position;
    }

    public int getRemainDistance() {
        return this.remainDistance;
    }

    public int getRemainTime() {
        return this.remainTime;
    }

    public boolean isArrived() {
        return this.arrived;
    }

    public void setArrived(boolean arrived) {
        this.arrived = arrived;
    }

    public void setPosition(LatLng latLng) {
        this.position = latLng;
    }

    public void setRemainDistance(int remainDistance) {
        this.remainDistance = remainDistance;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.remainTime);
        parcel.writeInt(this.remainDistance);
        parcel.writeParcelable(this.position, flags);
        // The boolean is written as 1 or 0, since it is written here with writeInt.
        parcel.writeInt(this.arrived ? 1 : 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing one side without the
     * other shifts every later value.
     */
    public PassengerWayPointInfo(Parcel parcel) {
        this.remainTime = parcel.readInt();
        this.remainDistance = parcel.readInt();
        this.position = (LatLng) parcel.readParcelable(LatLng.class.getClassLoader());
        // Any value other than 1 reads back as not arrived.
        this.arrived = parcel.readInt() == 1;
    }
}
