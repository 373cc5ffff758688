/*
 * A list of Bluetooth items: as an ArrayList it keeps items in insertion order and is filled and
 * walked with the list methods, and each BluetoothItem is a plain holder whose getters return its
 * public fields as stored.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.bluetooth;

import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiMac;

import java.util.ArrayList;

/**
 * Bluetooth devices of a v5.6 request.
 */
public final class BluetoothInfo extends ArrayList<BluetoothInfo.BluetoothItem> {
    public static final class BluetoothItem {
        /**
         * The address reuses the Wi-Fi WifiMac type; it is null until set, as are name and ssid,
         * while the int fields start at 0.
         */
        public WifiMac mac;
        public String name;
        public int channel;
        public int frequency;
        public int signal;
        public int lac;
        public int psc;
        public String ssid;
        public int mnc;
        public int flags;
        public int count;
        public int extra;

        public final WifiMac getMac() { return mac; }
        public final String getName() { return name; }
        public final int getChannel() { return channel; }
        public final int getFrequency() { return frequency; }
        public final int getSignal() { return signal; }
        public final int getLac() { return lac; }
        public final int getPsc() { return psc; }
        public final String getSsid() { return ssid; }
        public final int getMnc() { return mnc; }
        public final int getFlags() { return flags; }
        public final int getCount() { return count; }
        public final int getExtra() { return extra; }
    }
}
