/*
 * Holds the result of a user-info query: a location with its address, distance and city name, plus
 * a list of UserInfoItem entries. It can be written to and rebuilt from a Parcel.
 */
package com.amap.sctx.request.userinfo.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class UserInfoQuery implements Parcelable {
    public LatLng location;
    public String address = null;
    public double distance = 0.0D;
    public String cityName = null;
    public List<UserInfoItem> userInfos;


    public UserInfoQuery() {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here is the read order of the Parcel constructor; changing one without
        // the other shifts every later field.
        parcel.writeParcelable(this.location, flags);
        parcel.writeString(this.address);
        parcel.writeDouble(this.distance);
        parcel.writeString(this.cityName);
        parcel.writeTypedList(this.userInfos);
    }

    public UserInfoQuery(Parcel parcel) {
        this.location = (LatLng) parcel.readParcelable(LatLng.class.getClassLoader());
        this.address = parcel.readString();
        this.distance = parcel.readDouble();
        this.cityName = parcel.readString();
        // Uses UserInfoItem.CREATOR to rebuild each entry; a list written as null comes back as
        // null, not as an empty list.
        this.userInfos = parcel.createTypedArrayList(UserInfoItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfoQuery> CREATOR = new Creator<UserInfoQuery>() {
        @Override
        public UserInfoQuery createFromParcel(Parcel in) {
            return new UserInfoQuery(in);
        }

        @Override
        public UserInfoQuery[] newArray(int size) {
            return new UserInfoQuery[size];
        }
    };
}
