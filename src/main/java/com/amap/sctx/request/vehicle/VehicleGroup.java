/*
 * Holds one fleet upload's header fields and its vehicle list, and moves them across a Parcel. The
 * list is written last, as a typed list of VehicleInfo2.
 */
package com.amap.sctx.request.vehicle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One fleet upload: message id, type, time, the key it is sent under and the vehicles.
 */
public class VehicleGroup implements Parcelable {
    public String msgId;
    public String type;
    public long time;
    public String key;
    /**
     * Starts as an empty list so the Parcel constructor can fill it in place with readTypedList,
     * which needs a non-null list to add to.
     */
    public List<VehicleInfo2> vehicles = new ArrayList<>();

    public VehicleGroup() {
    }

    protected VehicleGroup(Parcel in) {
        msgId = in.readString();
        type = in.readString();
        // Read with readLong at the same position where writeToParcel uses writeLong.
        time = in.readLong();
        key = in.readString();
        in.readTypedList(vehicles, VehicleInfo2.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(type);
        dest.writeLong(time);
        dest.writeString(key);
        dest.writeTypedList(vehicles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VehicleGroup> CREATOR = new Creator<VehicleGroup>() {
        @Override
        public VehicleGroup createFromParcel(Parcel in) {
            return new VehicleGroup(in);
        }

        @Override
        public VehicleGroup[] newArray(int size) {
            return new VehicleGroup[size];
        }
    };
}
