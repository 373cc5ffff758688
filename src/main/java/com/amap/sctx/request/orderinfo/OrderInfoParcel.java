/*
 * Wraps one OrderInfoUploadParams so it can travel as a Parcelable and serve as the upload
 * request's entity. The params object is written as a nested parcelable and read back through the
 * Parcel constructor.
 */
package com.amap.sctx.request.orderinfo;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfoParcel implements Cloneable, Parcelable {

    private OrderInfoUploadParams uploadParams;

    public OrderInfoParcel(OrderInfoUploadParams params) {
        this.uploadParams = params;
    }

    public OrderInfoUploadParams getUploadParams() {
        return uploadParams;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeParcelable(uploadParams, flag);
    }

    public static final Creator<OrderInfoParcel> CREATOR = new Creator<OrderInfoParcel>() {
        @Override
        public OrderInfoParcel createFromParcel(Parcel source) {
            return new OrderInfoParcel(source);
        }

        @Override
        public OrderInfoParcel[] newArray(int size) {
            return new OrderInfoParcel[size];
        }
    };

    public OrderInfoParcel(Parcel in) {
        // Reads back the nested object written by writeToParcel, using the params class loader so
        // its CREATOR can be found; a null written there comes back as null.
        uploadParams = in.readParcelable(OrderInfoUploadParams.class.getClassLoader());
    }
}
