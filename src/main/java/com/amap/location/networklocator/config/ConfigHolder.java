/*
 * Holds the process-wide static config objects: a provider, a fallback config and a default
 * LocationConfig. The setters replace the static references. DefaultConfig reads the current
 * fallback on every call, so each getter forwards to the fallback when one is set and returns its
 * own constant otherwise. Setting or clearing the fallback later therefore changes what the
 * default config reports, without rebuilding it.
 */
package com.amap.location.networklocator.config;

import com.amap.location.config.LocationConfig;


public class ConfigHolder {
    /**
     * Null until setProvider is called; ProtocolUtils checks for null before each use.
     */
    private static ConfigProvider provider;

    private static FallbackConfig fallback;

    /**
     * Built once when the class loads. Its answers still follow whatever fallback is current at
     * each call.
     */
    private static LocationConfig defaultConfig = new DefaultConfig();

    public static ConfigProvider getProvider() {
        return provider;
    }


    public static FallbackConfig getFallback() {
        return fallback;
    }


    public static LocationConfig getDefaultConfig() {
        return defaultConfig;
    }


    /**
     * Returns the same reference as getFallback; every DefaultConfig getter reads the fallback
     * through this method.
     */
    public static FallbackConfig getActiveFallback() {
        return fallback;
    }

    public static void setProvider(ConfigProvider config) {
        provider = config;
    }

    public static void setFallback(FallbackConfig config) {
        fallback = config;
    }

    /**
     * Every method here follows one rule: ask the active fallback if present, else return a
     * constant. For example, with no fallback getCellLimit gives 6 and getWifiLimit gives 8; after
     * setFallback(f) both return f's values.
     */
    public static class DefaultConfig implements LocationConfig {
        @Override
        public boolean isEnabled() {
            if (getActiveFallback() != null) {
                return getActiveFallback().isEnabled();
            }
            // With no fallback the locator counts as enabled.
            return true;
        }

        @Override
        public long getDelayTime() {
            if (getActiveFallback() != null) {
                return getActiveFallback().getDelayTime();
            }
            // With no fallback there is no delay.
            return 0;
        }

        @Override
        public boolean isOfflineEnabled() {
            if (getActiveFallback() != null) {
                return getActiveFallback().isOfflineEnabled();
            }
            return false;
        }

        @Override
        public int getCellLimit() {
            if (getActiveFallback() != null) {
                return getActiveFallback().getCellLimit();
            }
            return 6;
        }

        @Override
        public int getWifiLimit() {
            if (getActiveFallback() != null) {
                return getActiveFallback().getWifiLimit();
            }
            return 8;
        }

        @Override
        public int getCacheLimit() {
            if (getActiveFallback() != null) {
                return getActiveFallback().getCacheLimit();
            }
            // LocationCache evicts its eldest entry once its size exceeds this value, so with no
            // fallback it holds at most 10 fixes.
            return 10;
        }

        @Override
        public int getRetryLimit() {
            if (getActiveFallback() != null) {
                return getActiveFallback().getRetryLimit();
            }
            return 5;
        }

        @Override
        public int getRadiusLimit() {
            if (getActiveFallback() != null) {
                return getActiveFallback().getRadiusLimit();
            }
            return 100;
        }

        @Override
        public boolean isCollectEnabled() {
            if (getActiveFallback() != null) {
                return getActiveFallback().isCollectEnabled();
            }
            return false;
        }

        @Override
        public float getConfidence() {
            if (getActiveFallback() != null) {
                return getActiveFallback().getConfidence();
            }
            // The default confidence is 0.95, a float between 0 and 1.
            return 0.95f;
        }

        @Override
        public int getAccuracyLimit() {
            if (getActiveFallback() != null) {
                return getActiveFallback().getAccuracyLimit();
            }
            return 100;
        }

        @Override
        public float getDistanceLimit() {
            if (getActiveFallback() != null) {
                return getActiveFallback().getDistanceLimit();
            }
            return 1000f;
        }

        @Override
        public int getTimeLimit() {
            if (getActiveFallback() != null) {
                return getActiveFallback().getTimeLimit();
            }
            return 60;
        }

        @Override
        public int getCountLimit() {
            if (getActiveFallback() != null) {
                return getActiveFallback().getCountLimit();
            }
            return 16;
        }

        @Override
        public boolean isUploadEnabled() {
            if (getActiveFallback() != null) {
                return getActiveFallback().isUploadEnabled();
            }
            return false;
        }
    }

}
