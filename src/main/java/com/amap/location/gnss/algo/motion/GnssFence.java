package com.amap.location.gnss.algo.motion;

import com.amap.location.support.fence.RectangleFence;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A soft-GNSS fence: JSON {"id", "bounds": [lat1, lon1, lat2, lon2], "data", "params", "ready"}; ready
 * tells that the fence's data alone decides (no network fix needed).
 */
public class GnssFence extends RectangleFence {
    public String id;
    public String md5Id = "";
    public String report;
    public boolean ready;
    public String data;
    public String params;

    public GnssFence(double lat1, double lat2, double lon1, double lon2) {
        super(lat1, lat2, lon1, lon2);
    }

    public static GnssFence parse(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            JSONArray b = json.getJSONArray("bounds");
            GnssFence fence = new GnssFence(b.getDouble(0), b.getDouble(2), b.getDouble(1), b.getDouble(3));
            fence.id = json.getString("id");
            fence.report = fence.id;
            fence.ready = json.optBoolean("ready", true);
            fence.data = json.optString("data", "");
            fence.params = json.optString("params", "");
            return fence;
        } catch (Exception e) {
            return null;
        }
    }
}
