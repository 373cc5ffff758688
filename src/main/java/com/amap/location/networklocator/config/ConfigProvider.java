package com.amap.location.networklocator.config;

import org.json.JSONObject;

/**
 * What a scene hands to the network locator: extra bytes for the request, their version, and the answer to them.
 */
public interface ConfigProvider {
    byte[] buildRequest();

    String getVersion();

    void onResult(JSONObject result);
}
