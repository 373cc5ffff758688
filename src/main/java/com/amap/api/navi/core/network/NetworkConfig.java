package com.amap.api.navi.core.network;

/**
 * Timeouts (ms) of the engine's requests, and the server they go to instead of the hosts the
 * engine names (scheme://host:port; null keeps the engine's hosts).
 */
public final class NetworkConfig {
    public static int soTimeout = 10000;
    public static int connectionTimeout = 10000;
    public static String hostOverride = null;
}
