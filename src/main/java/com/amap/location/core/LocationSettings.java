package com.amap.location.core;

/**
 * Settings of the location core.
 */
public class LocationSettings {
    private static final LocationSettings INSTANCE = new LocationSettings();
    private volatile int cellMaxAgeSeconds = 60;
    private volatile int wifiMaxAgeSeconds = 60;

    public static LocationSettings getInstance() {
        return INSTANCE;
    }

    /** Cells older than this are not used for the best-cell key. */
    public int getCellMaxAgeSeconds() {
        return cellMaxAgeSeconds;
    }

    public void setCellMaxAgeSeconds(int seconds) {
        cellMaxAgeSeconds = seconds;
    }

    /** Access points older than this are not looked up offline. */
    public int getWifiMaxAgeSeconds() {
        return wifiMaxAgeSeconds;
    }
}
