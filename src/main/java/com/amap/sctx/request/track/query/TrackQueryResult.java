/*
 * Holds the outcome of a track query as public fields. It moves them across a Parcel in one fixed
 * order: code, two texts, nested track, then status.
 */
package com.amap.sctx.request.track.query;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of a driver track query: the error fields and the parsed track; status 1 marks a track that came by push.
 */
public class TrackQueryResult implements Parcelable {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
    public TrackQuery trackQuery;
    public int status;

    public TrackQueryResult() {
    }

    protected TrackQueryResult(Parcel in) {
        errorCode = in.readInt();
        errorMessage = in.readString();
        errorDetail = in.readString();
        // TrackQuery's class loader is used to rebuild the nested track; a null written by
        // writeParcelable reads back as null.
        trackQuery = in.readParcelable(TrackQuery.class.getClassLoader());
        // status comes after the nested track on both sides; moving it on only one side would
        // misread the fields.
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeString(errorDetail);
        dest.writeParcelable(trackQuery, flags);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackQueryResult> CREATOR = new Creator<TrackQueryResult>() {
        @Override
        public TrackQueryResult createFromParcel(Parcel in) {
            return new TrackQueryResult(in);
        }

        @Override
        public TrackQueryResult[] newArray(int size) {
            return new TrackQueryResult[size];
        }
    };
}
