/*
 * Holds one point of a trip plus the progress that the driver side writes onto it while the route
 * runs. The Parcel constructor and writeToParcel use one shared field order, with the six flags
 * packed as a single boolean array. style and markerTag are never written to the Parcel, so a copy
 * rebuilt from one has both set to null. arrived drives isArrived, isPassed and getState together.
 */
package com.amap.sctx;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;

/**
 * A point of a trip: type (0 = where a passenger gets in, 1 = where one gets out, 2 = a way point), the passenger's
 * user id and the position, an optional marker style, and the route state the driver side keeps for it (arrival,
 * POI id, remaining distance and time, index on the route). The style is not carried through a Parcel.
 */
public class WayPointInfo implements Parcelable {
    /**
     * These are the values stored in type and returned by getType. The constructor does not check
     * it, so any other int passes through unchanged.
     */
    public static final int TYPE_START = 0;
    public static final int TYPE_END = 1;
    public static final int TYPE_WAY_POINT = 2;

    private int type;
    private String userId;
    private LatLng position;
    private Style style;
    private String poiId;
    private boolean arrived;
    private boolean hidden;
    private boolean ignored;
    private boolean removed;
    private boolean sameAsEnd;
    private boolean fixedIndex;
    private int dt;
    private int tm;
    private int pointIndex;
    private int indexOffset;
    private int remainingDistance;
    private int remainingTime;
    /**
     * This is an opaque object attached by the caller. Like style, it is not parcelled.
     */
    private Object markerTag;

    public WayPointInfo(int type, String userId, LatLng position) {
        this.type = type;
        this.userId = userId;
        this.position = position;
    }

    /**
     * The fields are read in the exact order writeToParcel writes them. style and markerTag are
     * not read, so on the rebuilt object they stay null.
     */
    protected WayPointInfo(Parcel in) {
        type = in.readInt();
        userId = in.readString();
        position = in.readParcelable(LatLng.class.getClassLoader());
        poiId = in.readString();
        // The length 6 must equal the length of the array written in writeToParcel. Android's
        // readBooleanArray throws if the stored length differs, so adding a flag means changing
        // both sides.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        arrived = flags[0];
        hidden = flags[1];
        ignored = flags[2];
        removed = flags[3];
        sameAsEnd = flags[4];
        fixedIndex = flags[5];
        dt = in.readInt();
        tm = in.readInt();
        pointIndex = in.readInt();
        indexOffset = in.readInt();
        remainingDistance = in.readInt();
        remainingTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(userId);
        dest.writeParcelable(position, flags);
        dest.writeString(poiId);
        // The flag order here (arrived, hidden, ignored, removed, sameAsEnd, fixedIndex) is the
        // index order the Parcel constructor uses to unpack them.
        dest.writeBooleanArray(new boolean[]{arrived, hidden, ignored, removed, sameAsEnd, fixedIndex});
        dest.writeInt(dt);
        dest.writeInt(tm);
        dest.writeInt(pointIndex);
        dest.writeInt(indexOffset);
        dest.writeInt(remainingDistance);
        dest.writeInt(remainingTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WayPointInfo> CREATOR = new Creator<WayPointInfo>() {
        @Override
        public WayPointInfo createFromParcel(Parcel in) {
            return new WayPointInfo(in);
        }

        @Override
        public WayPointInfo[] newArray(int size) {
            return new WayPointInfo[size];
        }
    };

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * Returns false when no style is set, and also when a style is set but its icon or that icon's
     * bitmap is null. Callers can therefore use this test alone before reading the style.
     */
    public boolean hasCustomStyle() {
        return style != null && style.isValid();
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public boolean isArrived() {
        return arrived;
    }

    public void setArrived(boolean arrived) {
        this.arrived = arrived;
    }

    /** A point the car has reached is passed. */
    public boolean isPassed() {
        // This returns the same field as isArrived, so setArrived(true) marks the point as passed
        // and moves getState to 0.
        return arrived;
    }

    /** 0 once the point is reached, 1 while it is still ahead. */
    public int getState() {
        // Worked example: after setArrived(true) this returns 0. A new point, where arrived
        // defaults to false, returns 1.
        return arrived ? 0 : 1;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isSameAsEnd() {
        return sameAsEnd;
    }

    public void setSameAsEnd(boolean sameAsEnd) {
        this.sameAsEnd = sameAsEnd;
    }

    public boolean isFixedIndex() {
        return fixedIndex;
    }

    public void setFixedIndex(boolean fixedIndex) {
        this.fixedIndex = fixedIndex;
    }

    /** Distance (m) from the previous point, as the server sends it. */
    public int getDt() {
        return dt;
    }

    public void setDt(int dt) {
        this.dt = dt;
    }

    /** Time (s) from the previous point, as the server sends it. */
    public int getTm() {
        return tm;
    }

    public void setTm(int tm) {
        this.tm = tm;
    }

    /** Index of the route point nearest to this point. */
    public int getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public int getIndexOffset() {
        return indexOffset;
    }

    public void setIndexOffset(int indexOffset) {
        this.indexOffset = indexOffset;
    }

    public int getRemainingDistance() {
        return remainingDistance;
    }

    public void setRemainingDistance(int remainingDistance) {
        this.remainingDistance = remainingDistance;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
    }

    public Object getMarkerTag() {
        return markerTag;
    }

    public void setMarkerTag(Object markerTag) {
        this.markerTag = markerTag;
    }

    /** Marker icon and anchor of a point; valid when it has an icon. */
    public static class Style {
        /**
         * The icon and anchors are final and have no setters. To change how a point is drawn,
         * build a new Style and call setStyle.
         */
        private final BitmapDescriptor icon;
        private final float anchorX;
        private final float anchorY;

        public Style(BitmapDescriptor icon, float anchorX, float anchorY) {
            this.icon = icon;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }

        public boolean isValid() {
            // A descriptor that exists but yields no bitmap counts as invalid, in the same way as
            // a null icon.
            return icon != null && icon.getBitmap() != null;
        }

        public BitmapDescriptor getIcon() {
            return icon;
        }

        public float getAnchorX() {
            return anchorX;
        }

        public float getAnchorY() {
            return anchorY;
        }
    }
}
