/*
 * An ArrayList of scanned access points in insertion order; each WifiConnectionItem is a mutable
 * holder whose getters return fields as stored.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.wifi;

import java.util.ArrayList;

/**
 * Scanned access points of a request.
 */
public final class WifiConnection extends ArrayList<WifiConnection.WifiConnectionItem> {
    public static final class WifiConnectionItem {
        /**
         * bssid is a WifiMac object, so its text comes from getValue or toString; it and ssid are
         * null until set.
         */
        public WifiMac bssid;
        public int rssi;
        public String ssid;
        public int frequency;
        public int channel;
        public int age;
        public int load;

        public final WifiMac getBssid() { return bssid; }
        public final int getRssi() { return rssi; }
        public final String getSsid() { return ssid; }
        public final int getFrequency() { return frequency; }
        public final int getChannel() { return channel; }
        public final int getAge() { return age; }
        public final int getLoad() { return load; }
    }
}
