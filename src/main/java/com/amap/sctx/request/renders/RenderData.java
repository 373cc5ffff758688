/*
 * Holds the render payload from a successful renders reply: the whole data object kept as JSON
 * text, plus the route correlations parsed from its routeCorrelation array. It can be rebuilt from
 * that JSON or from a Parcel.
 */
package com.amap.sctx.request.renders;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.amap.sctx.request.renders.correlation.RouteCorrelation;

public class RenderData implements Parcelable {

    private String data;
    /**
     * Starts empty so readList in the Parcel constructor has a list to fill.
     */
    private ArrayList<RouteCorrelation> routeCorrelations = new ArrayList<RouteCorrelation>();

    public RenderData(Parcel in) {
        in.readList(routeCorrelations, RouteCorrelation.class.getClassLoader());
        data = in.readString();
    }

    public String getData() {
        return data;
    }

    public ArrayList<RouteCorrelation> getRouteCorrelations() {
        return routeCorrelations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is list then string; the Parcel constructor reads in the same order and must
        // change with it.
        dest.writeList(routeCorrelations);
        dest.writeString(data);
    }

    public RenderData(JSONObject dataJson) throws Throwable {
        this.data=dataJson.toString();
        // optJSONArray gives null when routeCorrelation is missing or not an array, and that null
        // is passed to fromJsonArray.
        JSONArray corr=dataJson.optJSONArray("routeCorrelation");
        this.routeCorrelations = RouteCorrelation.fromJsonArray(corr);
    }

    public static final Parcelable.Creator<RenderData> CREATOR = new Parcelable.Creator<RenderData>() {
        @Override
        public RenderData createFromParcel(Parcel in) {
            return new RenderData(in);
        }

        @Override
        public RenderData[] newArray(int size) {
            return new RenderData[size];
        }
    };

}
