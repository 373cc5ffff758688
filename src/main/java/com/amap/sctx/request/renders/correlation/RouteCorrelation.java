package com.amap.sctx.request.renders.correlation;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * One entry of a render reply's "routeCorrelation" list, kept as its JSON text.
 */
public class RouteCorrelation implements Parcelable {
    private final String json;

    public RouteCorrelation(String json) {
        this.json = json;
    }

    public static ArrayList<RouteCorrelation> fromJsonArray(JSONArray array) {
        ArrayList<RouteCorrelation> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new RouteCorrelation(String.valueOf(array.opt(i))));
        }
        return list;
    }

    @Override
    public String toString() {
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteCorrelation> CREATOR = new Creator<RouteCorrelation>() {
        @Override
        public RouteCorrelation createFromParcel(Parcel in) {
            return new RouteCorrelation(in.readString());
        }

        @Override
        public RouteCorrelation[] newArray(int size) {
            return new RouteCorrelation[size];
        }
    };
}
