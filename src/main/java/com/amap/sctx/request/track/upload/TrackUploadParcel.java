/*
 * Wraps a single TrackUploadInfo so it can serve as the entity of an upload request and travel
 * through Android Parcels. writeToParcel and the Parcel constructor must stay symmetric, and each
 * handles only the nested info object.
 */
package com.amap.sctx.request.track.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackUploadParcel implements Cloneable, Parcelable
{
    private TrackUploadInfo info;

    public TrackUploadParcel(TrackUploadInfo info)
    {
        this.info = info;
    }

    public TrackUploadInfo getInfo()
    {
        return this.info;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeParcelable(this.info, flags);
    }

    public static final Creator<TrackUploadParcel> CREATOR = new Creator<TrackUploadParcel>() {
        public TrackUploadParcel createFromParcel(Parcel parcel) {
            return new TrackUploadParcel(parcel);
        }

        public TrackUploadParcel[] newArray(int size) {
            return new TrackUploadParcel[size];
        }
    };

    public TrackUploadParcel(Parcel parcel)
    {
        // Uses TrackUploadInfo's class loader so the nested Parcelable resolves. A null info
        // written by writeToParcel reads back as null.
        this.info = (TrackUploadInfo)parcel.readParcelable(TrackUploadInfo.class.getClassLoader());
    }
}
