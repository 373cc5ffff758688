package com.amap.location.signal.bt;

import com.amap.location.signal.impl.bluetooth.BluetoothScanner;

/**
 * The one system Bluetooth scanner the Bluetooth dispatcher registers with.
 */
public class SystemBluetoothManager extends BluetoothScanner {
    private static volatile SystemBluetoothManager sInstance;

    public static SystemBluetoothManager getInstance() {
        if (sInstance == null) {
            synchronized (SystemBluetoothManager.class) {
                if (sInstance == null) {
                    sInstance = new SystemBluetoothManager();
                }
            }
        }
        return sInstance;
    }
}
