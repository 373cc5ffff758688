/*
 * Parcelable value holding a host and a thread-safe list of white-listed URLs.
 * CloudUrlConfigRequest fills it through the setters, and CloudUrlConfig carries it across a
 * Parcel.
 */
package com.amap.sctx.request.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.CopyOnWriteArrayList;

public class UrlPattern implements Parcelable {
    private String host;

    private CopyOnWriteArrayList<String> whiteUrls;

    /**
     * Reads the host, then the list, in the same order writeToParcel writes them. The list is
     * filled into a fresh CopyOnWriteArrayList so the field keeps that type.
     */
    public UrlPattern(Parcel in) {
        this.host = in.readString();
        this.whiteUrls = new CopyOnWriteArrayList<>();
        in.readList(this.whiteUrls, getClass().getClassLoader());
    }

    public UrlPattern() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.host);
        // The list is written element by element, and each element is read back with this class's
        // loader.
        dest.writeList(this.whiteUrls);
    }

    public static final Parcelable.Creator<UrlPattern> CREATOR =
            new Parcelable.Creator<UrlPattern>() {

        @Override
        public UrlPattern createFromParcel(Parcel in) {
            return new UrlPattern(in);
        }

        @Override
        public UrlPattern[] newArray(int size) {
            return new UrlPattern[size];
        }

    };

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Stores the given list itself, so later changes made through the caller's reference show
     * here.
     */
    public void setWhiteUrls(CopyOnWriteArrayList<String> whiteUrls) {
        this.whiteUrls = whiteUrls;
    }

    public String getHost() {
        return host;
    }

    public CopyOnWriteArrayList<String> getWhiteUrls() {
        return whiteUrls;
    }

    @Override
    public String toString() {
        return "UrlPatternBean{host='" + host + '\'' + ", whiteUrls=" + whiteUrls + '}';
    }
}
