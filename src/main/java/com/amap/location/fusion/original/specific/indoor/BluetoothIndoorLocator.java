/*
 * Indoor locator that reports only high-definition Bluetooth fixes, tagged sub-type -8. It
 * requests online results with Bluetooth at the cloud navigation or non-navigation interval.
 */
package com.amap.location.fusion.original.specific.indoor;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.location.AmapLocationNetwork;

public class BluetoothIndoorLocator extends IndoorLocator {

    public BluetoothIndoorLocator() {
        providerName += "_blue";
        networkListener.setOnlayOnline(true);
        networkListener.setUseBluetooth(true);
        int interval = MessageCenter.onNavi() ? naviInterval : unnaviInterval;
        networkListener.setInterval(interval);
    }

    @Override
    public void refreshInterval() {
        int interval = MessageCenter.onNavi() ? naviInterval : unnaviInterval;
        networkListener.setInterval(interval);
        // The listener is removed and added again so the network locator uses the new interval.
        AmapContext.getNetworkLocator().removeUpdates(networkListener);
        AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, AmapContext.getWorkLooper());
    }

    @Override
    public boolean isIndoorLocation(AmapLocationNetwork location) {
        if (location != null && location.isHDBluetoothLocation()) {
            // Sub-type -8 marks the Bluetooth case on the fix before IndoorLocator reports it.
            location.setSubType(-8);
            return true;
        }
        return false;
    }
}
