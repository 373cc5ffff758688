/*
 * Holds the reply to a sent exchange message, with an int code and two strings, and parcels them
 * in one fixed order.
 */
package com.amap.sctx.request.push.exchange;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of an exchange message sent through the service.
 */
public class ExchangeResult implements Parcelable {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public ExchangeResult() {
    }

    /**
     * Reads errorCode, errorMessage and errorDetail in the order writeToParcel writes them.
     */
    protected ExchangeResult(Parcel in) {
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

    public static final Creator<ExchangeResult> CREATOR = new Creator<ExchangeResult>() {
        @Override
        public ExchangeResult createFromParcel(Parcel in) {
            return new ExchangeResult(in);
        }

        @Override
        public ExchangeResult[] newArray(int size) {
            return new ExchangeResult[size];
        }
    };
}
