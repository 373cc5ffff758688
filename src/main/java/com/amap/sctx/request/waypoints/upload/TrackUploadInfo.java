/*
 * Carries one order's track upload data: its id, via points, start/end points, source code and
 * cipher value. It copies this data across a Parcel. TrackRefreshRequest reads these public fields
 * directly to build its query and body.
 */
package com.amap.sctx.request.waypoints.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class TrackUploadInfo implements Parcelable {
    public String orderId;

    /**
     * 经过点
     */
    public List<LatLng> viaPoints;

    /**
     * 起终点
     */
    public List<LatLng> startEnd;

    /**
     * 轨迹数据来源
     */
    public int source;

    /**
     * Defaults to "1" and is sent unchanged as the cipher query parameter.
     */
    public String cipher = "1";

    public TrackUploadInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeTypedList(this.viaPoints);
        dest.writeTypedList(this.startEnd);
        dest.writeInt(this.source);
        dest.writeString(this.cipher);
    }

    /**
     * Field order here mirrors writeToParcel exactly. A list that was null when written is read
     * back as null.
     */
    public TrackUploadInfo(Parcel in) {
        this.orderId = in.readString();
        this.viaPoints = in.createTypedArrayList(LatLng.CREATOR);
        this.startEnd = in.createTypedArrayList(LatLng.CREATOR);
        this.source = in.readInt();
        this.cipher = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackUploadInfo> CREATOR = new Creator<TrackUploadInfo>() {
        @Override
        public TrackUploadInfo createFromParcel(Parcel source) {
            return new TrackUploadInfo(source);
        }

        @Override
        public TrackUploadInfo[] newArray(int size) {
            return new TrackUploadInfo[size];
        }
    };
}
