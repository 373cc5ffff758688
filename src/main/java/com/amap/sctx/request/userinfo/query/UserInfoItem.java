/*
 * Carries a user's name and an amount on top of CarSharingUserInfo, and can be flattened into a
 * Parcel and rebuilt from one.
 */
package com.amap.sctx.request.userinfo.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.CarSharingUserInfo;

public class UserInfoItem extends CarSharingUserInfo implements Parcelable {
    private String userName;
    /**
     * Stays 0 until setAccuracy is called.
     */
    private double amount = 0;

    public UserInfoItem(){}


    public void setTime(String userName) {
        this.userName = userName;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only userName and amount are written, in this order, which the Parcel constructor reads
        // back the same way; nothing held by the CarSharingUserInfo part goes into the parcel.
        parcel.writeString(userName);
        parcel.writeDouble(amount);
    }

    public void setAccuracy(double amount) {
        this.amount = amount;
    }


    public UserInfoItem(Parcel p) {
        userName = p.readString();
        amount = p.readDouble();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<UserInfoItem> CREATOR = new Creator<UserInfoItem>() {
        @Override
        public UserInfoItem createFromParcel(Parcel in) {
            return new UserInfoItem(in);
        }

        @Override
        public UserInfoItem[] newArray(int size) {
            return new UserInfoItem[size];
        }
    };
}
