package com.amap.location.support.bean.bluetooth;

/**
 * A Bluetooth device seen by a scan; type 1 classic, 2 BLE, 10 iBeacon.
 */
public class AmapBluetooth {
    public long mac;
    public String name;
    public int rssi;
    public int type;
    public long systemTickTime;
    public boolean bonded;
    public boolean connected;
}
