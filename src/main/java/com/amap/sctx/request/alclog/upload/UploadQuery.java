/*
 * Holds the seventeen fields of one log upload, from ids and version strings to two long
 * timestamps and the log content, and carries them across component or process boundaries as a
 * Parcelable. LogUploader reads them through the getters to build its request body in a fixed
 * order. All fields are filled through setters, and nothing is validated.
 */
package com.amap.sctx.request.alclog.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadQuery implements Parcelable {

    private String uid;
    private int logType;
    private String version;
    private String idfa;
    private String channel;
    /**
     * A long like timestamp; both are written with writeLong, and must be read back with readLong
     * in the same slots.
     */
    private long uploadTime;
    private String diu;
    private long timestamp;
    private String miniProgramVersion;
    private String adiu;
    private String mode;
    private String imei;
    private String h5Version;
    private String env;
    private String tid;
    private String md5;
    private String content;

    /**
     * Leaves every string null and logType, uploadTime and timestamp at 0 until the setters run;
     * any null left here appears as the text null in LogUploader's body.
     */
    public UploadQuery() {

    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public String getChannel() {
        return channel;
    }

    public String getContent() {
        return content;
    }

    public String getDiu() {
        return diu;
    }

    public String getEnv() {
        return env;
    }

    public String getH5Version() {
        return h5Version;
    }

    public String getIdfa() {
        return idfa;
    }

    public String getImei() {
        return imei;
    }


    public int getLogType() {
        return logType;
    }

    public void setMiniProgramVersion(String miniProgramVersion) {
        this.miniProgramVersion = miniProgramVersion;
    }

    public String getMiniProgramVersion() {
        return miniProgramVersion;
    }

    public String getMode() {
        return mode;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUid() {
        return uid;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Prints content in full, so a large log batch makes this string just as large.
        return "ALCUploadQuery{" +
               "uid='" + uid + '\'' +
               ", logType=" + logType +
               ", version='" + version + '\'' +
               ", idfa='" + idfa + '\'' +
               ", channel='" + channel + '\'' +
               ", uploadTime=" + uploadTime +
               ", diu='" + diu + '\'' +
               ", timestamp=" + timestamp +
               ", miniProgramVersion='" + miniProgramVersion + '\'' +
               ", adiu='" + adiu + '\'' +
               ", mode='" + mode + '\'' +
               ", imei='" + imei + '\'' +
               ", h5version='" + h5Version +   '\'' +
               ", env='" + env + '\'' +
               ", tid='" + tid + '\'' +
               ", md5='" + md5 + '\'' +
               ", content='" + content + '\'' +
               '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: a Parcel has no field names, so this order must
        // match the Parcel constructor field for field, and adding a field in only one of the two
        // shifts every later value.
        dest.writeString(this.uid);
        dest.writeInt(this.logType);
        dest.writeString(this.version);
        dest.writeString(this.idfa);
        dest.writeString(this.channel);
        dest.writeLong(this.uploadTime);
        dest.writeString(this.diu);
        dest.writeLong(this.timestamp);
        dest.writeString(this.miniProgramVersion);
        dest.writeString(this.adiu);
        dest.writeString(this.mode);
        dest.writeString(this.imei);
        dest.writeString(this.h5Version);
        dest.writeString(this.env);
        dest.writeString(this.tid);
        dest.writeString(this.md5);
        dest.writeString(this.content);
    }

    public UploadQuery(Parcel in) {
        // Reads in exactly the order writeToParcel writes: uid, logType, version, and so on down
        // to content.
        this.uid = in.readString();
        this.logType = in.readInt();
        this.version = in.readString();
        this.idfa = in.readString();
        this.channel = in.readString();
        this.uploadTime = in.readLong();
        this.diu = in.readString();
        this.timestamp = in.readLong();
        this.miniProgramVersion = in.readString();
        this.adiu = in.readString();
        this.mode = in.readString();
        this.imei = in.readString();
        this.h5Version = in.readString();
        this.env = in.readString();
        this.tid = in.readString();
        this.md5 = in.readString();
        this.content = in.readString();
    }

    /**
     * Needed by the Android Parcelable contract to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<UploadQuery> CREATOR = new Creator<UploadQuery>() {
        @Override
        public UploadQuery createFromParcel(Parcel source) {
            return new UploadQuery(source);
        }

        @Override
        public UploadQuery[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the framework to fill.
            return new UploadQuery[size];
        }
    };

    public String getAdiu() {
        return adiu;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDiu(String diu) {
        this.diu = diu;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setH5Version(String h5Version) {
        this.h5Version = h5Version;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getMd5() {
        return md5;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return tid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAdiu(String adiu) {
        this.adiu = adiu;
    }

    /**
     * Stored without conversion; the caller chooses the unit, and the same raw value is sent as
     * uploadTime in the body.
     */
    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
