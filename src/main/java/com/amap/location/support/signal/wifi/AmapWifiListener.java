package com.amap.location.support.signal.wifi;

import com.amap.location.support.bean.wifi.AmapWifi;

import java.util.List;

public interface AmapWifiListener {
    /** isScan: the list comes from a finished scan rather than a connection change. */
    void onWifiInfoChanged(List<AmapWifi> wifis, boolean isScan);
}
