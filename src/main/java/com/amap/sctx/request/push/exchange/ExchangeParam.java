/*
 * Wraps a single ExchangeMessage as the request parameter and lets it cross process or component
 * boundaries as a Parcelable, writing and reading the message as a nested parcelable.
 */
package com.amap.sctx.request.push.exchange;

import android.os.Parcel;
import android.os.Parcelable;

public class ExchangeParam implements Cloneable, Parcelable {

    private ExchangeMessage message;

    public ExchangeParam(ExchangeMessage message) {
        this.message = message;
    }

    public ExchangeMessage getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ExchangeParam(Parcel in) {
        // The message's class loader is passed so the nested parcelable can be rebuilt; this read
        // must mirror writeToParcel, which writes only this one value.
        message = (ExchangeMessage) in.readParcelable(ExchangeMessage.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(message,flags);
    }

    public static final Parcelable.Creator<ExchangeParam> CREATOR = new Parcelable.Creator<ExchangeParam>() {
        @Override
        public ExchangeParam createFromParcel(Parcel in) {
            return new ExchangeParam(in);
        }

        @Override
        public ExchangeParam[] newArray(int size) {
            return new ExchangeParam[size];
        }
    };
}
