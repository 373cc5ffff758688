/*
 * Holds the reply to a user id query and moves it between Android components as a Parcel, with an
 * int and three strings written and read in one fixed order.
 */
package com.amap.sctx.request.aosUserInfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of the user id query for an order.
 */
public class AosUserInfoResult implements Parcelable {
    public int code;
    public String message;
    public String detail;
    public String adiu;

    public AosUserInfoResult() {
    }

    /**
     * Reads code, message, detail and adiu in the order writeToParcel writes them; both methods
     * must keep that order.
     */
    protected AosUserInfoResult(Parcel in) {
        code = in.readInt();
        message = in.readString();
        detail = in.readString();
        adiu = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(detail);
        dest.writeString(adiu);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AosUserInfoResult> CREATOR = new Creator<AosUserInfoResult>() {
        @Override
        public AosUserInfoResult createFromParcel(Parcel in) {
            return new AosUserInfoResult(in);
        }

        @Override
        public AosUserInfoResult[] newArray(int size) {
            return new AosUserInfoResult[size];
        }
    };
}
