/*
 * Wraps one TrackUploadInfo so it can be given to a request and passed across a Parcel. The info
 * is written as a nested Parcelable and read back with TrackUploadInfo's class loader.
 */
package com.amap.sctx.request.waypoints.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackUploadParam implements Cloneable, Parcelable {
    private TrackUploadInfo info;

    public TrackUploadParam(TrackUploadInfo info) {
        this.info = info;
    }

    public TrackUploadInfo getInfo() {
        return info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.info, flags);
    }

    public TrackUploadParam(Parcel in) {
        // The class loader lets the Parcel find TrackUploadInfo's CREATOR. An info that was null
        // when written comes back as null.
        this.info = in.readParcelable(TrackUploadInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackUploadParam> CREATOR = new Creator<TrackUploadParam>() {
        @Override
        public TrackUploadParam createFromParcel(Parcel source) {
            return new TrackUploadParam(source);
        }

        @Override
        public TrackUploadParam[] newArray(int size) {
            return new TrackUploadParam[size];
        }
    };
}
