/*
 * Parcelable carrier for the data of a log upload result. Only the data string travels through a
 * Parcel, while toString shows the three log control config fields and leaves data out.
 */
package com.amap.sctx.request.alclog.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class LogUploadResult implements Parcelable {

    private final String data;

    private String logControlConfig;

    private String logControlConfigVersion;

    private int logControlConfigStatus;

    /**
     * Reads only data, matching writeToParcel, so in a rebuilt instance the config fields keep
     * their defaults of null and 0.
     */
    public LogUploadResult(Parcel in) {
        this.data = in.readString();
    }

    public static final Creator<LogUploadResult> CREATOR = new Creator<LogUploadResult>() {
        @Override
        public LogUploadResult createFromParcel(Parcel source) {
            return new LogUploadResult(source);
        }

        @Override
        public LogUploadResult[] newArray(int size) {
            return new LogUploadResult[size];
        }
    };

    @Override
    public String toString() {
        return "ALCUploadResult{" +
                "mLogCouldControlConfig='" + logControlConfig + '\'' +
                ", mLogCouldControlConfigVersion='" + logControlConfigVersion + '\'' +
                ", mLogCouldControlConfigStatus='" + logControlConfigStatus + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single value written here must stay in step with the single read in the Parcel
        // constructor.
        dest.writeString(data);
    }
}
