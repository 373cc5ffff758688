/*
 * Reports Bluetooth devices through listeners registered on a looper. It also offers scans on
 * demand, bonded devices and iBeacon updates at a listener-set interval.
 */
package com.amap.location.support.signal.bluetooth;

import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.handler.AmapLooper;

import java.util.List;

public interface IBluetoothManager {
    /**
     * What the listener receives is selected by its getBluetoothType mask.
     */
    boolean addBluetoothChangedListener(AmapBluetoothListener listener, AmapLooper looper);

    boolean removeBluetoothChangedListener(AmapBluetoothListener listener);

    boolean startScan(int type);

    List<AmapBluetooth> getBondBluetooth();

    List<AmapBluetooth> getIBeaconNow(int duration);

    boolean isBluetoothEnable();

    boolean isSupportBle();

    /**
     * The reporting interval comes from the listener's getInterval.
     */
    boolean requestIBeaconUpdate(AmapIBeaconListener listener, AmapLooper looper);

    boolean removeIBeaconUpdate(AmapIBeaconListener listener);
}
