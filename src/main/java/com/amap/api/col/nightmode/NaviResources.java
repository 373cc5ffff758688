package com.amap.api.col.nightmode;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the textures and resource files the renderer asks for by id.
 */
public final class NaviResources {
    public static final Map<Integer, String> resourceNames = new HashMap<>();

    static {
        resourceNames.put(10001, "navi_car");
        resourceNames.put(10002, "navi_start");
        resourceNames.put(10003, "navi_end");
        resourceNames.put(10004, "navi_way");
    }
}
