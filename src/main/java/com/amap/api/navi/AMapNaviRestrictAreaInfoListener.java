package com.amap.api.navi;

/**
 * Result of a restricted-area check of a route.
 */
public interface AMapNaviRestrictAreaInfoListener {
    void onRestrictAreaInfoResult(boolean success, String lastErrorDetail, String trafficInfo);
}
