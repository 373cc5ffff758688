/*
 * A list of Bluetooth entries laid out like BluetoothInfo but with a different field set; as an
 * ArrayList it keeps entries in insertion order and allows duplicates.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.bluetooth;

import com.autonavi.aps.protocol.aps.request.model.fields.wifi.WifiMac;

import java.util.ArrayList;

/**
 * Bluetooth devices of a v5.5 request.
 */
public final class BluetoothList extends ArrayList<BluetoothList.BluetoothEntry> {
    public static final class BluetoothEntry {
        /**
         * Each entry is a mutable holder: public fields can be written directly and the getters
         * return them as stored, with null for mac, name and uuid and 0 for the ints until set.
         */
        public WifiMac mac;
        public String name;
        public int rssi;
        public int txPower;
        public int major;
        public int minor;
        public int time;
        public String uuid;
        public int deviceClass;
        public int bondState;
        public int deviceType;
        public int age;

        public final WifiMac getMac() { return mac; }
        public final String getName() { return name; }
        public final int getRssi() { return rssi; }
        public final int getTxPower() { return txPower; }
        public final int getMajor() { return major; }
        public final int getMinor() { return minor; }
        public final int getTime() { return time; }
        public final String getUuid() { return uuid; }
        public final int getDeviceClass() { return deviceClass; }
        public final int getBondState() { return bondState; }
        public final int getDeviceType() { return deviceType; }
        public final int getAge() { return age; }
    }
}
