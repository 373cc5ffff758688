package com.amap.location.config;

/**
 * Network locator settings: switches, delays and the limits of cells, Wi-Fi, cache, retries and accuracy.
 */
public interface LocationConfig {
    boolean isEnabled();

    long getDelayTime();

    boolean isOfflineEnabled();

    int getCellLimit();

    int getWifiLimit();

    int getCacheLimit();

    int getRetryLimit();

    int getRadiusLimit();

    boolean isCollectEnabled();

    float getConfidence();

    int getAccuracyLimit();

    float getDistanceLimit();

    int getTimeLimit();

    int getCountLimit();

    boolean isUploadEnabled();
}
