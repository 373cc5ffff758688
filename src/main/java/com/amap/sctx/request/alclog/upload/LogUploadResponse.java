/*
 * Server reply to a log upload. Response2 supplies the error code, message, detail and
 * LogUploadResult data, and this class adds a code taken from the reply's Data object and makes
 * the whole reply Parcelable.
 */
package com.amap.sctx.request.alclog.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.request.Response2;

public class LogUploadResponse extends Response2<LogUploadResult> implements Parcelable {

    /**
     * Passed in by LogUploader from the Data code, which is 0 when Data was empty.
     */
    private int code;

    public LogUploadResponse(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "ALCUploadResponse{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage +
                "', errorDetail='" + errorDetail +
                "', data=" + data + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them back; data is restored with
        // LogUploadResult's class loader.
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeString(errorDetail);
        dest.writeParcelable(data, flags);
        dest.writeInt(code);
    }

    public LogUploadResponse(Parcel in) {
        this.errorCode = in.readInt();
        this.errorMessage = in.readString();
        this.errorDetail = in.readString();
        this.data = in.readParcelable(LogUploadResult.class.getClassLoader());
        this.code = in.readInt();
    }

    public static final Creator<LogUploadResponse> CREATOR = new Creator<LogUploadResponse>() {
        @Override
        public LogUploadResponse createFromParcel(Parcel source) {
            return new LogUploadResponse(source);
        }

        @Override
        public LogUploadResponse[] newArray(int size) {
            return new LogUploadResponse[size];
        }
    };
}
