/*
 * Adds a list of congestion segments and an availability flag to the parent path info, and carries
 * both after the parent's own fields in a Parcel. getTextureSegments overrides the parent to
 * return this same segment list.
 */
package com.amap.sctx.core.routeinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.NaviPathInfo;

import java.util.List;

public class RouteTrafficInfo extends NaviPathInfo {
    public static final Parcelable.Creator<RouteTrafficInfo> CREATOR = new Parcelable.Creator<RouteTrafficInfo>() {
        @Override // android.os.Parcelable.Creator
        public RouteTrafficInfo createFromParcel(Parcel parcel) {
            return new RouteTrafficInfo(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public RouteTrafficInfo[] newArray(int size) {
            return new RouteTrafficInfo[size];
        }
    };
    /**
     * True on a new object; only setAvailable or a Parcel changes it.
     */
    private boolean available = true;
    private List<CongestionSegment> segments = null;

    @Override // com.amap.sctx.NaviPathInfo, android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public List<CongestionSegment> getSegments() {
        return this.segments;
    }

    @Override
    public List<CongestionSegment> getTextureSegments() {
        return this.segments;
    }

    public boolean isAvailable() {
        return this.available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setSegments(List<CongestionSegment> list) {
        this.segments = list;
    }

    @Override // com.amap.sctx.NaviPathInfo, android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // The parent writes first and the Parcel constructor calls super(parcel) first, so both
        // sides reach the segments and the flag at the same position; the flag goes out as 1 or 0.
        super.writeToParcel(parcel, flags);
        parcel.writeTypedList(this.segments);
        parcel.writeInt(this.available ? 1 : 0);
    }

    public RouteTrafficInfo(Parcel parcel) {
        super(parcel);
        this.segments = parcel.createTypedArrayList(CongestionSegment.CREATOR);
        this.available = parcel.readInt() == 1;
    }

    public RouteTrafficInfo() {
    }
}
