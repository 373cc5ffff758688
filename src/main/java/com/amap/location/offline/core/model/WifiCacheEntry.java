package com.amap.location.offline.core.model;

/**
 * A cached access point: its key, MAC and RSSI as scanned, whether the cache holds it, confidence and position
 * (encoded, times 1e6).
 */
public class WifiCacheEntry {
    public long key;
    public long mac;
    public int rssi;
    public boolean found;
    public int confidence;
    public int lng;
    public int lat;
    public int accuracy;

    @Override
    public String toString() {
        return key + "," + rssi + "," + found + "," + confidence + "," + lng + "," + lat + "," + accuracy;
    }
}
