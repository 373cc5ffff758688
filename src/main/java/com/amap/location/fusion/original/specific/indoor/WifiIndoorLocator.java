/*
 * Wi-Fi-only indoor locator with Bluetooth off, requesting online results at the cloud Wi-Fi
 * interval. It accepts only non-navigation fixes with retype -1 and resubtype 3, tagged sub-type
 * -9.
 */
package com.amap.location.fusion.original.specific.indoor;

import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.location.AmapLocationNetwork;

public class WifiIndoorLocator extends IndoorLocator {

    public WifiIndoorLocator() {
        providerName += "_wifi";
        networkListener.setOnlayOnline(true);
        networkListener.setUseBluetooth(false);
        networkListener.setWifiScanInterval(wifiScanInterval);
        networkListener.setWifiConnectScanInterval(wifiScanInterval);
        networkListener.setInterval(wifiReqInterval);
    }

    /**
     * The interval does not depend on navigation, so a status change needs no new request.
     */
    @Override
    public void refreshInterval() {

    }

    @Override
    public boolean isIndoorLocation(AmapLocationNetwork location) {
        if(location != null && !MessageCenter.onNavi() && "-1".equals(location.getRetype())
                && "3".equals(location.getResubtype())) {
            location.setSubType(-9);
            return true;
        }
        return false;
    }
}
