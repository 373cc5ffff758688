/*
 * Holds the order id and the optional sub-order ids that QueryUserInfoRequest sends as its id and
 * subOrderIds parameters, and can be written to and read from a Parcel.
 */
package com.amap.sctx.request.userinfo.query;

import android.os.Parcel;
import android.os.Parcelable;

public class QueryIds implements Parcelable {
    private String orderId;
    /**
     * Stays null unless setSubOrderIds is called; a null or empty value is left out of the query
     * parameters.
     */
    private String subOrderIds;

    public QueryIds(String orderId){
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
    public String getSubOrderIds() {
        return subOrderIds;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeString accepts null, so a missing subOrderIds comes back as null after the round
        // trip; the constructor reads in this same order.
        parcel.writeString(orderId);
        parcel.writeString(subOrderIds);
    }

    public void setSubOrderIds(String subOrderIds) {
        this.subOrderIds = subOrderIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public QueryIds(Parcel p) {
        orderId = p.readString();
        subOrderIds = p.readString();
    }

    public static final Creator<QueryIds> CREATOR = new Creator<QueryIds>() {
        @Override
        public QueryIds createFromParcel(Parcel in) {
            return new QueryIds(in);
        }

        @Override
        public QueryIds[] newArray(int size) {
            return new QueryIds[size];
        }
    };
}
