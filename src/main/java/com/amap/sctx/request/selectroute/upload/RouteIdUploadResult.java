/*
 * Carries the error code, message and detail of a route id binding, as public fields or across a
 * Parcel.
 */
package com.amap.sctx.request.selectroute.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of binding the chosen route id.
 */
public class RouteIdUploadResult implements Parcelable {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    /**
     * Leaves the code 0 and both texts null until the caller fills them.
     */
    public RouteIdUploadResult() {
    }

    /**
     * Reads code, message, then detail, the same order writeToParcel writes them; a change on one
     * side must be made on the other.
     */
    protected RouteIdUploadResult(Parcel in) {
        errorCode = in.readInt();
        errorMessage = in.readString();
        errorDetail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeString(errorDetail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteIdUploadResult> CREATOR = new Creator<RouteIdUploadResult>() {
        @Override
        public RouteIdUploadResult createFromParcel(Parcel in) {
            return new RouteIdUploadResult(in);
        }

        @Override
        public RouteIdUploadResult[] newArray(int size) {
            return new RouteIdUploadResult[size];
        }
    };
}
