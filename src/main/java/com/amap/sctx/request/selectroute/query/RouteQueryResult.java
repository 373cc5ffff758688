package com.amap.sctx.request.selectroute.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.utils.SCTXUtil;

import org.json.JSONObject;

/**
 * The service's answer about an order's bound route: code (0 for success), message, and the
 * bound route's data (kept as its JSON text so that it crosses a Parcel).
 */
public class RouteQueryResult implements Parcelable {
    public int code;
    public String message;
    public String dataJson;

    public RouteQueryResult() {
    }

    /** The bound route, or null when the answer carried none. */
    public SelectRouteQueryParams getData() {
        try {
            return dataJson == null ? null : SCTXUtil.parseSelectRouteRequest(new JSONObject(dataJson));
        } catch (Exception e) {
            return null;
        }
    }

    protected RouteQueryResult(Parcel in) {
        code = in.readInt();
        message = in.readString();
        dataJson = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(dataJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteQueryResult> CREATOR = new Creator<RouteQueryResult>() {
        @Override
        public RouteQueryResult createFromParcel(Parcel in) {
            return new RouteQueryResult(in);
        }

        @Override
        public RouteQueryResult[] newArray(int size) {
            return new RouteQueryResult[size];
        }
    };
}
