package com.amap.location.signal.bt;

import com.amap.location.runtime.ContextProvider;
import com.amap.location.signal.impl.bluetooth.BluetoothScanner;

/**
 * The one system Bluetooth scanner the Bluetooth dispatcher registers with.
 */
public class SystemBluetoothManager extends BluetoothScanner {
    private static volatile SystemBluetoothManager sInstance;
    private final Object owner = ContextProvider.getContext();

    /** One per application context: a new start (a new process's context) gets a new one. */
    public static SystemBluetoothManager getInstance() {
        SystemBluetoothManager instance = sInstance;
        if (instance == null || instance.owner != ContextProvider.getContext()) {
            synchronized (SystemBluetoothManager.class) {
                instance = sInstance;
                if (instance == null || instance.owner != ContextProvider.getContext()) {
                    instance = new SystemBluetoothManager();
                    sInstance = instance;
                }
            }
        }
        return instance;
    }
}
