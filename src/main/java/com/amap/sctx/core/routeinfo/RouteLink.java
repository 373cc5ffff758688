/*
 * Describes one road piece of a route as an immutable value that can be sent through a Parcel.
 * startOffset and endOffset give the span of route points the link covers. The Parcel constructor
 * and writeToParcel must keep the same order for the five ints.
 */
package com.amap.sctx.core.routeinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One link (road piece) of a route: its index, the range of route points it covers, its road type and length (m).
 */
public class RouteLink implements Parcelable {
    private final int index;
    private final int startOffset;
    private final int endOffset;
    private final int roadType;
    private final int length;

    public RouteLink(int index, int startOffset, int endOffset, int roadType, int length) {
        this.index = index;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.roadType = roadType;
        this.length = length;
    }

    protected RouteLink(Parcel in) {
        // Java evaluates arguments left to right, so the five reads fill index, startOffset,
        // endOffset, roadType and length in turn. That is the sequence writeToParcel writes them
        // in.
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    public int getIndex() {
        return index;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getRoadType() {
        return roadType;
    }

    public int getLength() {
        return length;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the argument order of the Parcel constructor.
        dest.writeInt(index);
        dest.writeInt(startOffset);
        dest.writeInt(endOffset);
        dest.writeInt(roadType);
        dest.writeInt(length);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteLink> CREATOR = new Creator<RouteLink>() {
        @Override
        public RouteLink createFromParcel(Parcel in) {
            return new RouteLink(in);
        }

        @Override
        public RouteLink[] newArray(int size) {
            return new RouteLink[size];
        }
    };
}
