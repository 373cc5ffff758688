/*
 * Parcelable holder for the decrypted cloud-control text that CloudControlRequest extracts from a
 * reply. It stores the string exactly as given.
 */
package com.amap.sctx.request.cloudcontrol;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudInfo implements Parcelable {
    private final String content;

    public CloudInfo(Parcel in) {
        this.content = in.readString();
    }

    /**
     * Declares Throwable although it only assigns, so callers must still catch or declare it.
     */
    public CloudInfo(String cloudInfo) throws Throwable {
        this.content = cloudInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One string is written here, and the Parcel constructor reads it back.
        dest.writeString(this.content);
    }

    public static final Parcelable.Creator<CloudInfo> CREATOR = new Parcelable.Creator<CloudInfo>() {
        @Override
        public CloudInfo createFromParcel(Parcel source) {
            return new CloudInfo(source);
        }

        @Override
        public CloudInfo[] newArray(int size) {
            return new CloudInfo[size];
        }
    };

    public String getContent() {
        return content;
    }
}
