/*
 * An iBeacon with its UUID, major and minor numbers, and estimated distance.
 */
package com.amap.location.support.bean.bluetooth;

public class AmapBluetoothIBeacon extends AmapBluetoothBLE {
    public String uuid;
    public int major;
    public int minor;
    /** Estimated distance in metres. */
    public double distance;
}
