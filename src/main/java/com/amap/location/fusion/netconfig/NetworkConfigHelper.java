package com.amap.location.fusion.netconfig;

import com.amap.location.support.header.HeaderConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fills the network locator's settings from the network config: "product" (product settings), "nl"
 * (request parameters from the cloud) and "timeout" (the strategy's timeouts).
 */
public class NetworkConfigHelper {

    public static JSONObject parseProductConfig(JSONObject config) {
        return config == null ? null : config.optJSONObject("product");
    }

    public static Map<String, String> createDefaultParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkg", String.valueOf(HeaderConfig.getPackageName()));
        params.put("ver", String.valueOf(HeaderConfig.getProductVersion()));
        return params;
    }

    public static void applyCloudConfig(JSONObject config, JSONObject cloudParams, NetworkLocatorOption option) {
        if (config == null) {
            return;
        }
        JSONObject nl = config.optJSONObject("nl");
        if (nl != null && cloudParams != null) {
            for (Iterator<String> keys = nl.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    cloudParams.put(key, nl.opt(key));
                } catch (Exception e) {
                    // a key that can't be copied is left out
                }
            }
        }
        option.updateConfig(config.optJSONObject("timeout"));
    }
}
