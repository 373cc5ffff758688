package com.amap.api.navi;

import java.util.Map;

/**
 * Lets the app redirect the engine's requests and add parameters to them.
 */
public interface AMapNaviNetWorkProxy {
    String getHostByPath(String path);

    Map<String, String> getExtRequestParamByPath(String path);

    void onResponseExtParam(String path, String routeExt);
}
