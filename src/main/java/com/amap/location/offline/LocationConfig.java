package com.amap.location.offline;

/**
 * Settings of the offline locator: whether its log lines are reported, and how accurate a fix must be to
 * correct the cache.
 */
public class LocationConfig {
    public boolean reportEnabled;
    public float correctAccuracyLimit = 100f;

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public float getCorrectAccuracyLimit() {
        return correctAccuracyLimit;
    }
}
