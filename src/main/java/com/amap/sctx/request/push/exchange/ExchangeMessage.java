/*
 * Holds one exchange message and moves it between Android components as a Parcel. All fields are
 * public and set directly. Any int field left unset stays 0.
 */
package com.amap.sctx.request.push.exchange;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An exchange message for the order's other side: who sends it, its type and its data (JSON text).
 */
public class ExchangeMessage implements Parcelable {
    public String appName;
    public String orderId;
    public String sdkType;
    public String userId;
    public String driverId;
    public String msgType;
    public String data;
    public int requestType;
    public int protocol;
    public int userType;
    public int reliable;
    public int receiver;

    public ExchangeMessage() {
    }

    /**
     * Reads the seven strings first and then the five ints, in the same order writeToParcel uses.
     * A new field must go into both methods at the same place, or every field after it is read
     * wrongly.
     */
    protected ExchangeMessage(Parcel in) {
        appName = in.readString();
        orderId = in.readString();
        sdkType = in.readString();
        userId = in.readString();
        driverId = in.readString();
        msgType = in.readString();
        data = in.readString();
        requestType = in.readInt();
        protocol = in.readInt();
        userType = in.readInt();
        reliable = in.readInt();
        receiver = in.readInt();
    }

    /**
     * The write order here is the format the Parcel constructor expects: appName through data,
     * then requestType through receiver.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(orderId);
        dest.writeString(sdkType);
        dest.writeString(userId);
        dest.writeString(driverId);
        dest.writeString(msgType);
        dest.writeString(data);
        dest.writeInt(requestType);
        dest.writeInt(protocol);
        dest.writeInt(userType);
        dest.writeInt(reliable);
        dest.writeInt(receiver);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExchangeMessage> CREATOR = new Creator<ExchangeMessage>() {
        @Override
        public ExchangeMessage createFromParcel(Parcel in) {
            return new ExchangeMessage(in);
        }

        @Override
        public ExchangeMessage[] newArray(int size) {
            return new ExchangeMessage[size];
        }
    };
}
