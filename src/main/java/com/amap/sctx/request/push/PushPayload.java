/*
 * Holds one push message's envelope around an arbitrary Parcelable payload and carries it across a
 * Parcel. The envelope is a timestamp, request, session and order ids, a message type and extra
 * text. Setters fill it field by field, and writeToParcel and the Parcel constructor must keep the
 * same seven-field order.
 */
package com.amap.sctx.request.push;

import android.os.Parcel;
import android.os.Parcelable;

public class PushPayload implements Parcelable {

    private long timestamp;
    private String requestId;
    private String sessionId;
    private String orderId;

    /**
     * Default used until setMessageType is called; a Parcel read replaces it with whatever was
     * written, even null.
     */
    private String messageType = "0_1";
    /**
     * Empty rather than null by default, so getExtraInfo returns "" on a fresh instance.
     */
    private String extraInfo = "";
    /**
     * Can be any Parcelable; its own CREATOR is looked up when it is read back.
     */
    private Parcelable payload;

    public PushPayload() {

    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setPayload(Parcelable payload) {
        this.payload = payload;
    }

    public Parcelable getPayload() {
        return payload;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeLong(timestamp);
        dest.writeString(requestId);
        dest.writeString(sessionId);
        dest.writeString(orderId);
        dest.writeString(messageType);
        dest.writeString(extraInfo);
        dest.writeParcelable(payload, flag);
    }

    public static final Creator<PushPayload> CREATOR = new Creator<PushPayload>() {
        @Override
        public PushPayload createFromParcel(Parcel source) {
            return new PushPayload(source);
        }

        @Override
        public PushPayload[] newArray(int size) {
            return new PushPayload[size];
        }
    };

    public PushPayload(Parcel in) {
        timestamp = in.readLong();
        requestId = in.readString();
        sessionId = in.readString();
        orderId = in.readString();
        messageType = in.readString();
        extraInfo = in.readString();
        // Uses this class's loader, so the payload's class must be reachable through it.
        payload = in.readParcelable(PushPayload.class.getClassLoader());
    }

}
