package com.amap.location.tunnel;

import com.amap.location.upload.strategy.UploadStrategy;

/**
 * The up-tunnel's channels: counts (one), events (two), data blocks (three), key logs (four), logs (five); a
 * channel without a strategy is not opened.
 */
public class TunnelConfig {
    public UploadStrategy configOne;
    public UploadStrategy configTwo;
    public UploadStrategy configThree;
    public UploadStrategy configFour;
    public UploadStrategy configFive;

    /** All five channels on the SDK's own strategy. */
    public static TunnelConfig createDefault() {
        TunnelConfig config = new TunnelConfig();
        config.configOne = new Strategy();
        config.configTwo = new Strategy();
        config.configThree = new Strategy();
        config.configFour = new Strategy();
        config.configFive = new Strategy();
        return config;
    }

    /** The SDK's own strategy: blocks of up to 100 records a minute apart on any network, tried again a minute on. */
    public static class Strategy implements UploadStrategy {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public long getFlushInterval() {
            return 10000L;
        }

        @Override
        public long getBatchSize() {
            return 100L;
        }

        @Override
        public long getMinInterval() {
            return 60000L;
        }

        @Override
        public long getMaxInterval() {
            return 30 * 60000L;
        }

        @Override
        public long getIntervalByNetwork(int networkType) {
            return 60000L;
        }

        @Override
        public long getLimitByNetwork(int networkType) {
            return 500L;
        }

        @Override
        public long getTimeout() {
            return 30000L;
        }

        @Override
        public long getDelayOnFailure() {
            return 60000L;
        }

        @Override
        public boolean isScreenOnRequired() {
            return false;
        }

        @Override
        public int getMaxCount() {
            return 1000;
        }

        @Override
        public long getRetryInterval() {
            return 60000L;
        }

        @Override
        public boolean isNetworkAllowed(int networkType) {
            return networkType > 0;
        }

        @Override
        public void reset() {
        }
    }
}
