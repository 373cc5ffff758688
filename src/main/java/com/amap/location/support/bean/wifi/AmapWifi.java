package com.amap.location.support.bean.wifi;

/**
 * A Wi-Fi access point from a scan or the current connection; the MAC is kept as a 48-bit number.
 */
public class AmapWifi {
    public long mac;
    public String ssid;
    public int rssi;
    public int frequency;
    /** Seconds since the access point was last seen. */
    public int freshness;
    public long lastUpdateUtcMills;
    /** Elapsed-realtime stamp of the scan result, in milliseconds. */
    public long timestamp;

    public AmapWifi() {
    }

    public AmapWifi(long mac, String ssid, int rssi, int frequency, long timestamp) {
        this.mac = mac;
        this.ssid = ssid;
        this.rssi = rssi;
        this.frequency = frequency;
        this.timestamp = timestamp;
    }

    public static String longToMac(long mac) {
        StringBuilder sb = new StringBuilder(17);
        for (int i = 5; i >= 0; i--) {
            int b = (int) ((mac >> (i * 8)) & 0xff);
            if (b < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(b));
            if (i > 0) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return longToMac(mac) + "," + ssid + "," + rssi + "," + frequency;
    }
}
