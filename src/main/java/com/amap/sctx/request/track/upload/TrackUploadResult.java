/*
 * Holds the error code, message and detail of a track upload and moves them across a Parcel.
 */
package com.amap.sctx.request.track.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of a route track upload.
 */
public class TrackUploadResult implements Parcelable {
    public int errCode;
    public String errMsg;
    public String errDetail;

    /**
     * Leaves errCode 0 and both texts null for the caller to set.
     */
    public TrackUploadResult() {
    }

    /**
     * Reads code, message, then detail, as writeToParcel writes them; the two must change
     * together.
     */
    protected TrackUploadResult(Parcel in) {
        errCode = in.readInt();
        errMsg = in.readString();
        errDetail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errCode);
        dest.writeString(errMsg);
        dest.writeString(errDetail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackUploadResult> CREATOR = new Creator<TrackUploadResult>() {
        @Override
        public TrackUploadResult createFromParcel(Parcel in) {
            return new TrackUploadResult(in);
        }

        @Override
        public TrackUploadResult[] newArray(int size) {
            return new TrackUploadResult[size];
        }
    };
}
