/*
 * Keeps one pushed alert and parcels its code and text so it can pass between Android components.
 */
package com.amap.sctx.request.push.alert;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An alert pushed by the order's other side: its code and text.
 */
public class PushAlert implements Parcelable {
    private int errorCode;
    private String errorDetail;

    public PushAlert() {
    }

    /**
     * Reads the int code first and then the text, matching writeToParcel; swapping either side
     * misreads both fields.
     */
    protected PushAlert(Parcel in) {
        errorCode = in.readInt();
        errorDetail = in.readString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns errorDetail, the field that setErrorDetail writes, under a shorter name.
     */
    public String getDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorDetail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushAlert> CREATOR = new Creator<PushAlert>() {
        @Override
        public PushAlert createFromParcel(Parcel in) {
            return new PushAlert(in);
        }

        @Override
        public PushAlert[] newArray(int size) {
            return new PushAlert[size];
        }
    };
}
