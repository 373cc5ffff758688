/*
 * Holds one path of a history accident query, a link id string and a trace id, and carries it
 * across a Parcel. writeToParcel writes linkIds and then traceId, and the Parcel constructor reads
 * them back in that same order, so the two must change together. HistoryAccidentRequest rebuilds
 * its path list through CREATOR.
 */
package com.amap.sctx.driver.historyaccident.net;

import android.os.Parcel;
import android.os.Parcelable;

public class AccidentPath implements Parcelable {


    /**
     * Must hold JSON array text such as "[1,2]", because buildRequestJson passes it straight to
     * new JSONArray(String).
     */
    private String linkIds;

    private String traceId;

    public AccidentPath() {
    }

    public String getLinkIds() {
        return linkIds;
    }

    public String getTraceId() {
        return traceId;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.linkIds);
        dest.writeString(this.traceId);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    public AccidentPath(Parcel in) {

        this.linkIds = in.readString();
        this.traceId = in.readString();
    }

    public void setLinkIds(String linkIds) {
        this.linkIds = linkIds;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AccidentPath> CREATOR = new Parcelable.Creator<AccidentPath>() {
        @Override
        public AccidentPath createFromParcel(Parcel source) {
            return new AccidentPath(source);
        }

        @Override
        public AccidentPath[] newArray(int size) {
            return new AccidentPath[size];
        }
    };
}
