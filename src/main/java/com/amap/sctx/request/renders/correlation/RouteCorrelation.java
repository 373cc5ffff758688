/*
 * Wraps one correlation entry. Its raw JSON text is its only persisted state: it is written to a
 * Parcel and returned by toString. The "overlayData" items are parsed from that text once, in the
 * constructor. The Parcel creator rebuilds an instance by parsing the same text again, so
 * overlayData itself never crosses a Parcel.
 */
package com.amap.sctx.request.renders.correlation;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One entry of a render reply's "routeCorrelation" list, kept as its JSON text.
 */
public class RouteCorrelation implements Parcelable {
    /**
     * The exact text handed to the constructor, used unchanged by both writeToParcel and toString.
     */
    private final String json;
    /** The overlay elements to draw along the route, from the entry's "overlayData"; null when it has none. */
    public OverlayData overlayData;

    public RouteCorrelation(String json) {
        this.json = json;
        JSONObject data = null;
        // Unparseable JSON or a missing "overlayData" object leaves data null, so overlayData
        // stays null rather than becoming an empty holder.
        try {
            data = new JSONObject(json).optJSONObject("overlayData");
        } catch (Exception ignored) {
        }
        if (data != null) {
            overlayData = new OverlayData();
            JSONArray items = data.optJSONArray("items");
            // A missing "items" array still yields an OverlayData, with an empty list.
            for (int i = 0; items != null && i < items.length(); i++) {
                OverlayItem item = new OverlayItem();
                JSONObject itemJson = items.optJSONObject(i);
                // A non-object element still adds an item, with a null name; CorrelationParser
                // later drops items whose name is empty or null.
                item.name = itemJson == null ? null : itemJson.optString("name", null);
                overlayData.items.add(item);
            }
        }
    }

    public static class OverlayData {
        public ArrayList<OverlayItem> items = new ArrayList<>();
    }

    public static class OverlayItem {
        public String name;
    }

    public static ArrayList<RouteCorrelation> fromJsonArray(JSONArray array) {
        ArrayList<RouteCorrelation> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // A null or JSON-null element becomes the text "null", which is not a JSON object, so
            // that entry ends up with a null overlayData.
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
