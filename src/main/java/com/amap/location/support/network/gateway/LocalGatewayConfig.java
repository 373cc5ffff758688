/*
 * Parses the local gateway's settings from JSON into an enable flag, a list of path prefixes and a
 * time to live in milliseconds.
 */
package com.amap.location.support.network.gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the local gateway caches: {"enable":true,"paths":["/path",...],"ttl":seconds}.
 */
public class LocalGatewayConfig {
    public boolean enable;
    public List<String> paths = new ArrayList<String>();
    /**
     * Milliseconds, although the JSON gives seconds.
     */
    public long ttlMillis;

    /**
     * A null JSON gives a disabled config with ttl 0. A non-null JSON without "ttl" gets 60
     * seconds.
     */
    public static LocalGatewayConfig build(JSONObject json) {
        LocalGatewayConfig config = new LocalGatewayConfig();
        if (json == null) {
            return config;
        }
        config.enable = json.optBoolean("enable", false);
        // "ttl":5 gives 5000 ms, and a missing ttl gives 60000.
        config.ttlMillis = json.optLong("ttl", 60) * 1000L;
        JSONArray paths = json.optJSONArray("paths");
        if (paths != null) {
            for (int i = 0; i < paths.length(); i++) {
                // optString turns non-string entries into text. A missing entry gives "", and ""
                // is a prefix of every path.
                config.paths.add(paths.optString(i));
            }
        }
        return config;
    }
}
