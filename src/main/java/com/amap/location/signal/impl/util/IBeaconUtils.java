package com.amap.location.signal.impl.util;

import android.bluetooth.le.ScanRecord;

import java.util.Locale;

/**
 * Reads an iBeacon advertisement: Apple's manufacturer data (company 0x004C) that starts 0x02 0x15,
 * then a 16-byte UUID, major, minor and the calibrated power at 1 m.
 */
public class IBeaconUtils {
    private static final int APPLE_ID = 0x004C;

    /** The manufacturer data from 0x02 0x15 on, or null when the record is no iBeacon. */
    public static byte[] getIBeaconData(ScanRecord record) {
        if (record == null) {
            return null;
        }
        byte[] data = record.getManufacturerSpecificData(APPLE_ID);
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        return data;
    }

    public static String getUuid(byte[] data) {
        StringBuilder sb = new StringBuilder(36);
        for (int i = 2; i < 18; i++) {
            if (i == 6 || i == 8 || i == 10 || i == 12) {
                sb.append('-');
            }
            sb.append(String.format(Locale.US, "%02x", data[i] & 0xff));
        }
        return sb.toString();
    }

    public static int getMajor(byte[] data) {
        return ((data[18] & 0xff) << 8) | (data[19] & 0xff);
    }

    public static int getMinor(byte[] data) {
        return ((data[20] & 0xff) << 8) | (data[21] & 0xff);
    }

    public static int getTxPower(byte[] data) {
        return data[22];
    }

    /** Distance in metres from the power at 1 m and the received strength (log-distance fit). */
    public static double calculateDistance(int txPower, int rssi) {
        if (rssi == 0 || txPower == 0) {
            return -1;
        }
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }
}
