package com.amap.location.support.signal.bluetooth;

import com.amap.location.support.bean.bluetooth.AmapBluetooth;

import java.util.List;

/**
 * Bluetooth scan results; getBluetoothType() is the bit mask wanted (1 classic, 2 BLE).
 */
public interface AmapBluetoothListener {
    int getBluetoothType();

    void onBluetoothChanged(int type, List<AmapBluetooth> list);
}
