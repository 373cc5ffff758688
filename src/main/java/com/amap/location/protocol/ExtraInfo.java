package com.amap.location.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra parameters a caller hands with one request.
 */
public class ExtraInfo {
    public Map<String, String> params = new HashMap<String, String>();
}
