package com.amap.location.support.network;

import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP request of the SDK.
 */
public class HttpRequest {
    public String url;
    public Map<String, String> headers = new HashMap<String, String>();
    public byte[] body;
    public int timeout = 15000;
    /** The answer is wanted as bytes rather than as a stream. */
    public boolean returnBytes;

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }
}
