/*
 * Holds the parsed reply of TsapiRequest, adding the server time and two debug flags to the error
 * fields inherited from Response2, and can be written to and rebuilt from a Parcel.
 */
package com.amap.sctx.request.tsapiLog.cc;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.request.Response2;

public class TsapiResponse extends Response2 implements Parcelable {
    /**
     * -1 means no server time was parsed; TsapiRequest leaves this value for any errcode other
     * than 10000.
     */
    public long serverTime = -1;
    public boolean hasDebugMode = false;
    public boolean debugEnabled = false;

    public TsapiResponse() {
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // The field order here must match the Parcel constructor exactly; the booleans go out as 1
        // or 0 ints.
        parcel.writeInt(errorCode);
        parcel.writeString(errorMessage);
        parcel.writeString(errorDetail);
        parcel.writeLong(serverTime);
        parcel.writeInt(hasDebugMode ? 1 : 0);
        parcel.writeInt(debugEnabled ? 1 : 0);
    }

    public TsapiResponse(Parcel p) {
        errorCode = p.readInt();
        errorMessage = p.readString();
        errorDetail = p.readString();
        serverTime = p.readLong();
        // Any int other than 1 reads back as false.
        hasDebugMode = p.readInt() == 1;
        debugEnabled = p.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TsapiResponse> CREATOR = new Creator<TsapiResponse>() {
        @Override
        public TsapiResponse createFromParcel(Parcel in) {
            return new TsapiResponse(in);
        }

        @Override
        public TsapiResponse[] newArray(int size) {
            return new TsapiResponse[size];
        }
    };
}
