package com.amap.location.networklocator.config;

import com.amap.location.config.LocationConfig;

/**
 * Locator settings that replace the defaults, with the locate mode.
 */
public interface FallbackConfig extends LocationConfig {
    int getMode();
}
