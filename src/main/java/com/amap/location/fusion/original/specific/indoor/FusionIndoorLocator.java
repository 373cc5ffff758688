/*
 * Indoor locator that accepts high-definition Bluetooth fixes and, outside navigation, fixes whose
 * retype is -1 and resubtype is 3. For that it uses Bluetooth and also scans Wi-Fi at the cloud
 * scan interval.
 */
package com.amap.location.fusion.original.specific.indoor;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.location.AmapLocationNetwork;

public class FusionIndoorLocator extends IndoorLocator {

    public FusionIndoorLocator() {
        providerName += "_fusion";
        networkListener.setOnlayOnline(true);
        networkListener.setUseBluetooth(true);
        networkListener.setWifiScanInterval(wifiScanInterval);
        networkListener.setWifiConnectScanInterval(wifiScanInterval);
        // The request interval is the smaller of the Wi-Fi and Bluetooth intervals. With the
        // defaults of 3000, 400 and 800, that gives 400 ms while navigating and 800 ms otherwise.
        int interval = MessageCenter.onNavi() ? Math.min(wifiReqInterval, naviInterval) :
                Math.min(wifiReqInterval, unnaviInterval);
        networkListener.setInterval(interval);
    }

    @Override
    public void refreshInterval() {
        int interval = MessageCenter.onNavi() ? Math.min(wifiReqInterval, naviInterval) :
                Math.min(wifiReqInterval, unnaviInterval);
        networkListener.setInterval(interval);
        AmapContext.getNetworkLocator().removeUpdates(networkListener);
        AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, AmapContext.getWorkLooper());
    }

    @Override
    public boolean isIndoorLocation(AmapLocationNetwork location) {
        // Bluetooth is checked first, so a fix that matches both cases gets -8, not -9.
        if (location != null && location.isHDBluetoothLocation()) {
            location.setSubType(-8);
            return true;
        }
        if(location != null && !MessageCenter.onNavi() && "-1".equals(location.getRetype())
                && "3".equals(location.getResubtype())) {
            location.setSubType(-9);
            return true;
        }
        return false;
    }
}
