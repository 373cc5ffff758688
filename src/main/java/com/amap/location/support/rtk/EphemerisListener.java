package com.amap.location.support.rtk;

/**
 * Told of a new broadcast ephemeris file: its path and its file name.
 */
public interface EphemerisListener {
    void onChange(String path, String extra);
}
