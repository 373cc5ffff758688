/*
 * Describes one stretch of a route by its start and end offsets and a congestion level, and
 * carries it between processes as a Parcel of three ints. The static table maps five text labels
 * to the level codes 0 to 4, so a label can be turned into the int kept in congestionLevel. Two
 * segments are equal when all three ints match.
 */
package com.amap.sctx.core.routeinfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class CongestionSegment implements Parcelable {
    public static final Parcelable.Creator<CongestionSegment> CREATOR = new Parcelable.Creator<CongestionSegment>() {
        @Override // android.os.Parcelable.Creator
        public CongestionSegment createFromParcel(Parcel parcel) {
            return new CongestionSegment(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public CongestionSegment[] newArray(int size) {
            return new CongestionSegment[size];
        }
    };
    /**
     * Filled once by the static block below; keys are label strings and values run from 0 for the
     * unknown label to 4 for the most severe one.
     */
    public static Map<String, Integer> levelCodes;
    public int congestionLevel;
    public final int endOffset;
    public final int startOffset;

    static {
        HashMap hashMap = new HashMap();
        levelCodes = hashMap;
        hashMap.put("未知", 0);
        levelCodes.put("畅通", 1);
        levelCodes.put("缓行", 2);
        levelCodes.put("拥堵", 3);
        levelCodes.put("严重拥堵", 4);
    }

    public CongestionSegment(int startOffset, int endOffset, int congestionLevel) {
        this.congestionLevel = congestionLevel;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof CongestionSegment) {
            CongestionSegment congestionSegment = (CongestionSegment) obj;
            return congestionSegment.congestionLevel == this.congestionLevel && congestionSegment.startOffset == this.startOffset && congestionSegment.endOffset == this.endOffset;
        }
        return false;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // The order is level, start, end, and the Parcel constructor reads in this same order, so
        // changing one side without the other swaps the values on arrival.
        parcel.writeInt(this.congestionLevel);
        parcel.writeInt(this.startOffset);
        parcel.writeInt(this.endOffset);
    }

    public CongestionSegment(Parcel parcel) {
        this.congestionLevel = parcel.readInt();
        this.startOffset = parcel.readInt();
        this.endOffset = parcel.readInt();
    }
}
