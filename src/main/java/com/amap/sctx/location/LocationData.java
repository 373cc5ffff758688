/*
 * Holds one position fix as a mutable bean that Android's Parcel mechanism can move between
 * components. The fix covers coordinates, altitude, bearing, speed, accuracy, location type and
 * time. writeToParcel and the Parcel constructor must handle the fields in the same order. CREATOR
 * is the static hook the platform uses to rebuild instances on the receiving side.
 */
package com.amap.sctx.location;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationData implements Parcelable {
    private float accuracy;
    private double altitude;
    private float bearing;
    private double latitude;
    private int locationType;
    private double longitude;
    private float speed;
    private long time;
    /**
     * Required by Parcelable: the platform looks up this static field to unmarshal instances, and
     * it simply delegates to the Parcel constructor below.
     */
    public static final Creator<LocationData> CREATOR = new Creator<LocationData>() {

        @Override // android.os.Parcelable.Creator
        public LocationData createFromParcel(Parcel parcel) {
            return new LocationData(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public LocationData[] newArray(int size) {
            return new LocationData[size];
        }
    };

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public float getBearing() {
        return this.bearing;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public int getLocationType() {
        return this.locationType;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public long getTime() {
        return this.time;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order is time, type, bearing, accuracy, speed, altitude, longitude, latitude.
        // The Parcel constructor reads by position in exactly this order, so adding, removing or
        // reordering a field here without the same change there shifts every later value into the
        // wrong field.
        parcel.writeLong(this.time);
        parcel.writeInt(this.locationType);
        parcel.writeFloat(this.bearing);
        parcel.writeFloat(this.accuracy);
        parcel.writeFloat(this.speed);
        parcel.writeDouble(this.altitude);
        parcel.writeDouble(this.longitude);
        parcel.writeDouble(this.latitude);
    }

    /**
     * Every field starts at zero until it is set, so an unset instance reports latitude and
     * longitude 0.0, time 0 and location type 0.
     */
    public LocationData() {
    }

    /**
     * The reads must mirror writeToParcel's sequence exactly, because Parcel values carry no names
     * and are matched only by position.
     */
    public LocationData(Parcel parcel) {
        this.time = parcel.readLong();
        this.locationType = parcel.readInt();
        this.bearing = parcel.readFloat();
        this.accuracy = parcel.readFloat();
        this.speed = parcel.readFloat();
        this.altitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.latitude = parcel.readDouble();
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
