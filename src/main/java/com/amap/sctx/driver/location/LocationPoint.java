package com.amap.sctx.driver.location;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Location instructions pushed by the service (data type 0_7), kept as the pushed JSON.
 */
public class LocationPoint implements Parcelable {
    private final String json;

    public LocationPoint(JSONObject data) {
        this.json = data.toString();
    }

    protected LocationPoint(Parcel in) {
        json = in.readString();
    }

    /** 0 slows the position upload down, 1 speeds it up. */
    public int getChangeType() {
        return field("changeType");
    }

    public int getIntervalSeconds() {
        return field("intervalSeconds");
    }

    /** How long a faster upload lasts before the configured interval comes back. */
    public int getDurationSeconds() {
        return field("durationSeconds");
    }

    private int field(String name) {
        try {
            return new JSONObject(json).optInt(name);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationPoint> CREATOR = new Creator<LocationPoint>() {
        @Override
        public LocationPoint createFromParcel(Parcel in) {
            return new LocationPoint(in);
        }

        @Override
        public LocationPoint[] newArray(int size) {
            return new LocationPoint[size];
        }
    };
}
