package com.amap.location.signal.system;

import com.amap.location.signal.impl.bluetooth.SystemGnssManager;

/**
 * The one system GNSS adapter the GNSS dispatchers register with.
 */
public class SignalManager extends SystemGnssManager {
    private static volatile SignalManager sInstance;

    public static SignalManager getInstance() {
        if (sInstance == null) {
            synchronized (SignalManager.class) {
                if (sInstance == null) {
                    sInstance = new SignalManager();
                }
            }
        }
        return sInstance;
    }
}
