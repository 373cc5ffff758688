package com.amap.location.signal.system;

import com.amap.location.runtime.ContextProvider;
import com.amap.location.signal.impl.bluetooth.SystemGnssManager;

/**
 * The one system GNSS adapter the GNSS dispatchers register with.
 */
public class SignalManager extends SystemGnssManager {
    private static volatile SignalManager sInstance;
    private final Object owner = ContextProvider.getContext();

    /** One per application context: a new start (a new process's context) gets a new one. */
    public static SignalManager getInstance() {
        SignalManager instance = sInstance;
        if (instance == null || instance.owner != ContextProvider.getContext()) {
            synchronized (SignalManager.class) {
                instance = sInstance;
                if (instance == null || instance.owner != ContextProvider.getContext()) {
                    instance = new SignalManager();
                    sInstance = instance;
                }
            }
        }
        return instance;
    }
}
