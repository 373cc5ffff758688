package com.amap.api.col.nightmode;

import java.util.List;
import java.util.Map;

/**
 * An HTTP answer: status, headers and body.
 */
public class NetworkResponse {
    public int code;
    public Map<String, List<String>> headers;
    public byte[] body;
}
