package com.amap.location.fusion.iod;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.location.AmapLocationNetwork;

/**
 * What the last Wi-Fi network fix says about navigation: outdoor unless a fix of the last 30 s was
 * marked indoor (retype -1, resubtype 3).
 */
public class NaviState {
    private static volatile AmapLocationNetwork lastWifiLocation;
    private static volatile long lastWifiTime;

    public static void recordNetworkLocation(AmapLocationNetwork location) {
        lastWifiLocation = location;
        lastWifiTime = AmapContext.getPlatformStatus().getElapsedRealtime();
    }

    public static boolean isOutdoor() {
        AmapLocationNetwork location = lastWifiLocation;
        if (location == null || AmapContext.getPlatformStatus().getElapsedRealtime() - lastWifiTime > 30000) {
            return true;
        }
        return !("-1".equals(location.getRetype()) && "3".equals(location.getResubtype()));
    }

    public static boolean isNavi() {
        return MessageCenter.onNavi() && isOutdoor();
    }
}
