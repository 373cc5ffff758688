package com.amap.location.support.nl;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra parameters that other parts of the SDK hand to the next network-location requests.
 */
public class NetworkLocatorParam {
    private static final NetworkLocatorParam INSTANCE = new NetworkLocatorParam();
    private final Map<String, String> params = new HashMap<String, String>();

    public static NetworkLocatorParam getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, String value) {
        params.put(key, value);
    }

    public synchronized String get(String key) {
        return params.get(key);
    }

    public synchronized Map<String, String> getAll() {
        return new HashMap<String, String>(params);
    }
}
