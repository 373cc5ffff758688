package com.amap.location.support.signal.bluetooth;

/**
 * iBeacon reports, at most every getInterval() ms.
 */
public interface AmapIBeaconListener extends AmapBluetoothListener {
    long getInterval();
}
