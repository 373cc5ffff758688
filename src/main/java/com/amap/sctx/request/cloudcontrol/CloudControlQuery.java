/*
 * Immutable parameters for a cloud-control query: SDK version, longitude and latitude as strings,
 * and module. CloudControlRequest reads them through the getters to build its request body. The
 * class is Parcelable so a query can travel in a Parcel.
 */
package com.amap.sctx.request.cloudcontrol;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudControlQuery implements Parcelable {
    private final String sdkVersion;
    private final String lon;
    private final String lat;
    private final String module;

    /**
     * The argument order is lat before lon, while the fields and the parcel layout put lon first.
     * Callers must pass latitude second and longitude third.
     */
    public CloudControlQuery(String sdkVersion,String lat, String lon,String module) {
        this.sdkVersion=sdkVersion;
        this.lon = lon;
        this.lat = lat;
        this.module = module;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getModule() {
        return module;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String toString() {
        return "ALCUploadQuery{" + "sdkVersion='" + sdkVersion + '\'' + ", lon=" + lon + ", lat=" + lat + ", module='" + module + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is sdkVersion, lon, lat, module. The Parcel constructor must read in
        // exactly this order, or the values land in the wrong fields.
        dest.writeString(this.sdkVersion);
        dest.writeString(this.lon);
        dest.writeString(this.lat);
        dest.writeString(this.module);
    }

    public CloudControlQuery(Parcel in) {
        this.sdkVersion = in.readString();
        this.lon = in.readString();
        this.lat = in.readString();
        this.module = in.readString();
    }

    public static final Parcelable.Creator<CloudControlQuery> CREATOR = new Parcelable.Creator<CloudControlQuery>() {
        @Override
        public CloudControlQuery createFromParcel(Parcel in) {
            return new CloudControlQuery(in);
        }

        @Override
        public CloudControlQuery[] newArray(int size) {
            return new CloudControlQuery[size];
        }
    };
}
