package com.amap.location.networklocator;

/**
 * How the network locator may request: switches, counts, intervals and timeouts set by the fusion layer.
 */
public interface LocatorStrategy {
    boolean isSdkEnabled();

    void setLocationEnabled(boolean locationEnabled);

    boolean isLocationEnabled();

    boolean isPassiveEnabled();

    int getMaxCount();

    boolean isRequestAllowed();

    long getRetryIntervalMs();

    long getMaxAgeMs();

    long getRequestTimeoutMs();

    boolean isProductPreferred();

    boolean isProductAllowed();

    boolean isUploadAllowed();

    boolean isCacheAllowed();

    boolean isRetryAllowed();

    long getNaviTimeout();

    boolean isNavigating();

    boolean isForced();

    double getConfidenceRatio();

    int getLocationMode();

    int getMinIntervalMs();

    int getCacheExpireMs();

    long getFastIntervalMs();
}
