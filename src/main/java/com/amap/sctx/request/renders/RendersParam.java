/*
 * Carries a single string value and passes it through a Parcel, writing and reading that one
 * string in the same position.
 */
package com.amap.sctx.request.renders;

import android.os.Parcel;
import android.os.Parcelable;

 public class RendersParam implements Parcelable {

    private String value;

    public RendersParam(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read exactly what writeToParcel writes; a null value comes back from the round trip as
     * null.
     */
    public RendersParam(Parcel in) {
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    public static final Parcelable.Creator<RendersParam> CREATOR = new Parcelable.Creator<RendersParam>() {
        @Override
        public RendersParam createFromParcel(Parcel in) {
            return new RendersParam(in);
        }

        @Override
        public RendersParam[] newArray(int size) {
            return new RendersParam[size];
        }
    };
}
