package com.amap.location.support.signal.wifi;

import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.handler.AmapLooper;

import java.util.List;

/**
 * Wi-Fi state, scans and the connected access point.
 */
public interface IWifiManager {
    boolean isWifiEnabled();

    boolean isScanAlwaysAvailable();

    boolean startScan();

    List<AmapWifi> getScanResults();

    AmapWifi getConnectionInfo();

    boolean addWifiChangedListener(AmapWifiListener listener, AmapLooper looper);

    boolean removeWifiChangedListener(AmapWifiListener listener);
}
