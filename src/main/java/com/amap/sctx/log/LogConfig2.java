/*
 * Carries the logging switches that SdkLogger passes into the log controller: enabled, mobile,
 * debug write, debug upload, force upload, and an ampersand-separated filter. It can also move
 * these settings across Parcels. The defaults leave logging enabled with debug writing on, and
 * mobile, debug upload and force upload off. toString renders the current values as a JSON string,
 * which is used when they are logged.
 */
package com.amap.sctx.log;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LogConfig2 implements Parcelable {
    public static final Creator<LogConfig2> CREATOR = new Creator<LogConfig2>() {

        @Override // android.os.Parcelable.Creator
        public LogConfig2 createFromParcel(Parcel parcel) {
            return new LogConfig2(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public LogConfig2[] newArray(int size) {
            return new LogConfig2[size];
        }
    };
    /**
     * Null means no filter. SdkLogger splits a value such as "a&b" on '&' into separate entries.
     */
    private String filter = null;
    private boolean enabled = true;
    private boolean mobile = false;
    private boolean debugWrite = true;
    private boolean debugUpload = false;
    private boolean forceUpload = false;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public LogConfig2() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setDebugWrite(boolean debugWrite) {
        this.debugWrite = debugWrite;
    }

    public boolean isDebugWrite() {
        return this.debugWrite;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public boolean isMobile() {
        return this.mobile;
    }

    @Override
    public String toString() {
        JSONObject jSONObject = new JSONObject();
        try {
            // The key for the enabled flag is "able", not "enabled", so anything that parses this
            // output must use that name.
            jSONObject.put("able", this.enabled);
            jSONObject.put("mobile", this.mobile);
            jSONObject.put("debugwrite", this.debugWrite);
            jSONObject.put("debugUpload", this.debugUpload);
            jSONObject.put("filter", this.filter);
            jSONObject.put("forceUpload", this.forceUpload);
        } catch (Throwable unused) {
        }
        return jSONObject.toString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // Booleans are written as the ints 1 or 0, and the filter is written last. The Parcel
        // constructor reads in this exact order, so the two must always change together.
        parcel.writeInt(this.enabled ? 1 : 0);
        parcel.writeInt(this.mobile ? 1 : 0);
        parcel.writeInt(this.debugWrite ? 1 : 0);
        parcel.writeInt(this.debugUpload ? 1 : 0);
        parcel.writeInt(this.forceUpload ? 1 : 0);
        parcel.writeString(this.filter);
    }

    public String getFilter() {
        return this.filter;
    }

    public void setDebugUpload(boolean debugUpload) {
        this.debugUpload = debugUpload;
    }

    public boolean isDebugUpload() {
        return this.debugUpload;
    }

    public void setForceUpload(boolean forceUpload) {
        this.forceUpload = forceUpload;
    }

    public boolean isForceUpload() {
        return this.forceUpload;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public LogConfig2(Parcel parcel) {
        // Any nonzero int reads back as true, which matches the 1 written for true.
        this.enabled = parcel.readInt() != 0;
        this.mobile = parcel.readInt() != 0;
        this.debugWrite = parcel.readInt() != 0;
        this.debugUpload = parcel.readInt() != 0;
        this.forceUpload = parcel.readInt() != 0;
        this.filter = parcel.readString();
    }
}
