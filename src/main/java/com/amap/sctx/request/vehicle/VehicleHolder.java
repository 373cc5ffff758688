/*
 * Wraps a single VehicleGroup so it can cross process boundaries as a Parcelable and serve as the
 * entity of VehicleUploadRequest. The group is written and read as one nested Parcelable, so
 * writeToParcel and the Parcel constructor must stay in step.
 */
package com.amap.sctx.request.vehicle;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleHolder implements Cloneable, Parcelable {
    private VehicleGroup group;

    public VehicleHolder(VehicleGroup group) {
        this.group = group;
    }

    public VehicleGroup getGroup() {
        return group;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
    }

    public static final Creator<VehicleHolder> CREATOR =
        new Creator<VehicleHolder>() {

            @Override
            public VehicleHolder createFromParcel(Parcel in) {
                return new VehicleHolder(in);
            }

            @Override
            public VehicleHolder[] newArray(int size) {
                return new VehicleHolder[size];
            }

        };

    public VehicleHolder(Parcel in) {
        // The class loader of VehicleGroup lets the nested creator be found; a group written as
        // null comes back as null.
        this.group = in.readParcelable(VehicleGroup.class.getClassLoader());
    }
}
