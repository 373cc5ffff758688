package com.amap.location.upload.strategy;

/**
 * upload strategy.
 */
public interface UploadStrategy {
    /**
     * whether report is enabled.
     */
    boolean isEnabled();

    /**
     * report interval.
     */
    long getFlushInterval();

    /**
     * batch report size.
     */
    long getBatchSize();

    long getMinInterval();

    long getMaxInterval();

    /**
     * report interval in specific network type.
     */
    long getIntervalByNetwork(int networkType);

    /**
     * report threshold in specific network type.
     */
    long getLimitByNetwork(int networkType);

    /**
     * report timeout.
     */
    long getTimeout();

    /**
     * report delay on failed.
     */
    long getDelayOnFailure();

    /**
     * To check whether upload requires screen on.
     */
    boolean isScreenOnRequired();

    int getMaxCount();

    /**
     * retry interval.
     */
    long getRetryInterval();

    /**
     * Check whether it is allowed to upload with specific network type.
     */
    boolean isNetworkAllowed(int networkType);

    void reset();
}
