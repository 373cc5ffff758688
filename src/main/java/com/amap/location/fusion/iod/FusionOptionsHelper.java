package com.amap.location.fusion.iod;

import com.amap.location.fusion.FusionLocationProvider;

import org.json.JSONObject;

/**
 * Fusion options from the network config: "alwaysRequestSoft" (soft GNSS requested with every GNSS
 * start) and "locationMode" (handed to the network locator's strategy).
 */
public class FusionOptionsHelper {
    public static volatile boolean alwaysRequestSoft = false;
    public static volatile int locationMode = 0;

    public static void init(FusionLocationProvider provider, JSONObject config) {
        if (config == null) {
            return;
        }
        alwaysRequestSoft = config.optBoolean("alwaysRequestSoft", alwaysRequestSoft);
        locationMode = config.optInt("locationMode", locationMode);
    }
}
