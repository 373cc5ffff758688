/*
 * Parcelable holder for one UrlPattern, filled by CloudUrlConfigRequest when it parses the cloud
 * URL settings. The Parcel constructor and CREATOR rebuild the pattern that writeToParcel wrote.
 */
package com.amap.sctx.request.cloud;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudUrlConfig implements Parcelable {

    private UrlPattern urlPattern;

    public void setUrlPattern(UrlPattern urlPattern) {
        this.urlPattern = urlPattern;
    }

    public CloudUrlConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the pattern's class and fields. A null pattern is written as
        // null and read back as null.
        dest.writeParcelable(urlPattern, flags);
    }

    public CloudUrlConfig(Parcel in) {
        // UrlPattern's class loader is needed so the nested Parcelable can be found when it is
        // read back.
        this.urlPattern = in.readParcelable(UrlPattern.class.getClassLoader());
    }

    public static final Parcelable.Creator<CloudUrlConfig> CREATOR =
            new Parcelable.Creator<CloudUrlConfig>() {
        @Override
        public CloudUrlConfig createFromParcel(Parcel in) {
            return new CloudUrlConfig(in);
        }

        @Override
        public CloudUrlConfig[] newArray(int size) {
            return new CloudUrlConfig[size];
        }

    };

    public UrlPattern getUrlPattern() {
        return urlPattern;
    }
}
