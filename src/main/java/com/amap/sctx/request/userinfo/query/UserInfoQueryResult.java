/*
 * Holds the outcome of a car-pool user query as public fields. It moves them across a Parcel in
 * one fixed order: code, message, detail, then the nested user data.
 */
package com.amap.sctx.request.userinfo.query;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of a car-pool user query: the error fields and the users' positions.
 */
public class UserInfoQueryResult implements Parcelable {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
    public UserInfoQuery userInfoQuery;

    public UserInfoQueryResult() {
    }

    protected UserInfoQueryResult(Parcel in) {
        errorCode = in.readInt();
        errorMessage = in.readString();
        errorDetail = in.readString();
        // UserInfoQuery's class loader is used to rebuild the nested data; a null written by
        // writeParcelable reads back as null.
        userInfoQuery = in.readParcelable(UserInfoQuery.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field for field.
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeString(errorDetail);
        dest.writeParcelable(userInfoQuery, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfoQueryResult> CREATOR = new Creator<UserInfoQueryResult>() {
        @Override
        public UserInfoQueryResult createFromParcel(Parcel in) {
            return new UserInfoQueryResult(in);
        }

        @Override
        public UserInfoQueryResult[] newArray(int size) {
            return new UserInfoQueryResult[size];
        }
    };
}
