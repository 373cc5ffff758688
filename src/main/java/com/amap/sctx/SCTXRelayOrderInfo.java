/*
 * Carries a relay order's id and start position across an Android Parcel. The Parcel constructor
 * reads the fields back in the order writeToParcel writes them, so the two must change together.
 */
package com.amap.sctx;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * The next order a driver takes on while still on the current one: its id and where it starts.
 */
public class SCTXRelayOrderInfo implements Parcelable {
    private String orderId;
    private LatLng startPosition;

    public SCTXRelayOrderInfo(String orderId, LatLng startPosition) {
        this.orderId = orderId;
        this.startPosition = startPosition;
    }

    /**
     * Reads orderId first, then startPosition, which is the order writeToParcel uses. LatLng's
     * class loader is passed so the nested Parcelable can be rebuilt.
     */
    protected SCTXRelayOrderInfo(Parcel in) {
        orderId = in.readString();
        startPosition = in.readParcelable(LatLng.class.getClassLoader());
    }

    public String getOrderId() {
        return orderId;
    }

    public LatLng getStartPosition() {
        return startPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeParcelable(startPosition, flags);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays, and each instance is
     * built through the protected Parcel constructor.
     */
    public static final Creator<SCTXRelayOrderInfo> CREATOR = new Creator<SCTXRelayOrderInfo>() {
        @Override
        public SCTXRelayOrderInfo createFromParcel(Parcel in) {
            return new SCTXRelayOrderInfo(in);
        }

        @Override
        public SCTXRelayOrderInfo[] newArray(int size) {
            return new SCTXRelayOrderInfo[size];
        }
    };
}
