package com.amap.location.support.util;

import com.amap.location.support.cloud.AmapCloudManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Cloud values by key, and named counters of the SDK's cloud statistics.
 */
public class CloudSdkUtils {
    private static final Map<String, Integer> sCounts = new HashMap<String, Integer>();

    public static String getConfig(String key, String defaultValue) {
        return AmapCloudManager.getInstance().getCloud(key, defaultValue);
    }

    public static synchronized void addCount(String key) {
        Integer count = sCounts.get(key);
        sCounts.put(key, count == null ? 1 : count + 1);
    }

    public static synchronized int getCount(String key) {
        Integer count = sCounts.get(key);
        return count == null ? 0 : count;
    }
}
