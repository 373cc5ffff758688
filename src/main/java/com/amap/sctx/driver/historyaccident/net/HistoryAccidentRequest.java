/*
 * Carries a history accident query: a start time, an end time and a list of AccidentPath entries.
 * The Parcel constructor reads the fields in the same order writeToParcel writes them: startTime,
 * endTime, paths. Only paths has a setter, so the two times are filled only when the object is
 * rebuilt from a Parcel.
 */
package com.amap.sctx.driver.historyaccident.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 历史事故查询请求参
 */
public class HistoryAccidentRequest implements Parcelable {

    /**
     * Sent unchanged as the "startTime" JSON field, and only together with a non-null endTime.
     */
    private String startTime;

    private String endTime;

    /**
     * Written with writeTypedList and rebuilt with AccidentPath.CREATOR; a null list comes back as
     * null.
     */
    private List<AccidentPath> paths;

    public String getEndTime() {
        return endTime;
    }

    public List<AccidentPath> getPaths() {
        return paths;
    }

    public String getStartTime() {
        return startTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeTypedList(this.paths);
    }

    public HistoryAccidentRequest() {
    }

    /**
     * Must mirror the write order in writeToParcel.
     */
    public HistoryAccidentRequest(Parcel in) {
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.paths = in.createTypedArrayList(AccidentPath.CREATOR);
    }

    public void setPaths(List<AccidentPath> paths) {
        this.paths = paths;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HistoryAccidentRequest> CREATOR = new Parcelable.Creator<HistoryAccidentRequest>() {
        @Override
        public HistoryAccidentRequest createFromParcel(Parcel source) {
            return new HistoryAccidentRequest(source);
        }

        @Override
        public HistoryAccidentRequest[] newArray(int size) {
            return new HistoryAccidentRequest[size];
        }
    };
}
