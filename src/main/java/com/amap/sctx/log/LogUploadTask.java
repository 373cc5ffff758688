/*
 * Carries one log upload request, filled through its setters, between Android components as a
 * Parcel. The Parcel constructor and writeToParcel handle the same four fields in the same order,
 * so the two must change together.
 */
package com.amap.sctx.log;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A log upload asked for by the service: the network it may use, the time window and the command id.
 */
public class LogUploadTask implements Parcelable {
    private String netLimit;
    private long startTime;
    private long endTime;
    private String extraInfo;

    public LogUploadTask() {
    }

    /**
     * Reads netLimit, startTime, endTime and extraInfo in the exact order writeToParcel writes
     * them; reordering or adding a field on one side only shifts every later read onto the wrong
     * bytes.
     */
    protected LogUploadTask(Parcel in) {
        netLimit = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        extraInfo = in.readString();
    }

    public void setNetLimit(String netLimit) {
        this.netLimit = netLimit;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Nothing checks the window: a startTime later than endTime is stored and returned unchanged.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(netLimit);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(extraInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild tasks from a Parcel; newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<LogUploadTask> CREATOR = new Creator<LogUploadTask>() {
        @Override
        public LogUploadTask createFromParcel(Parcel in) {
            return new LogUploadTask(in);
        }

        @Override
        public LogUploadTask[] newArray(int size) {
            return new LogUploadTask[size];
        }
    };
}
