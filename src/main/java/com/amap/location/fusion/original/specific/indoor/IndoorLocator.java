/*
 * Base for indoor locators that listen to the shared network locator from AmapContext. Matching
 * fixes become indoor-provider reports with GCJ-02 coordinates attached. startLocation registers
 * the network listener and a MessageCenter listener, and stopLocation removes both. Each fix goes
 * to the subclass's isIndoorLocation, which may set its sub-type, before handleIndoorLocation
 * reports it.
 */
package com.amap.location.fusion.original.specific.indoor;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.app.MessageCenterListener;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.coord.OffsetVersion3;
import com.amap.location.support.location.AbstractLocator;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.CloudSwitchHelper;

public abstract class IndoorLocator extends AbstractLocator {

    /**
     * The field is static, so it switches the iod block for every indoor locator at once. When it
     * is false, matching fixes are reported whatever the iod value.
     */
    public static boolean enabled = true;

    public String providerName = "amap_indoor";

    private MessageCenterListener messageListener = new MessageCenterListener() {
        @Override
        public long getAction() {
            return 4L;
        }

        @Override
        public void onChange(int status) {
            // Only status 4 triggers the subclass's refreshInterval.
            if (status == 4) {
                refreshInterval();
            }
        }
    };

    public NetworkLocationListener networkListener = new NetworkLocationListener() {
        @Override
        public void onLocationChanged(AmapLocationNetwork location, AmapFps fps) {
            handleIndoorLocation(location);
        }
    };

    /**
     * Cloud values are read when the fields initialize, before subclass constructors run. parseInt
     * throws if a value is not an integer.
     */
    public final int naviInterval = Integer
            .parseInt(CloudSwitchHelper.getCloud("blue_navi_interval", "400"));

    public final int unnaviInterval = Integer
            .parseInt(CloudSwitchHelper.getCloud("blue_unnavi_interval", "800"));

    public final int wifiReqInterval = Integer.parseInt(CloudSwitchHelper.getCloud("wifi_req_interval", "3000"));

    public final int wifiScanInterval = Integer.parseInt(CloudSwitchHelper.getCloud("wifi_scan_interval", "3000"));

    public abstract void refreshInterval();

    public abstract boolean isIndoorLocation(AmapLocationNetwork location);

    public void handleIndoorLocation(AmapLocationNetwork networkLocation) {
        if (isIndoorLocation(networkLocation)) {
            // With the switch on and iod equal to 2, matching fixes are counted and dropped.
            if (enabled && MessageCenter.getIod() == 2) {
                ALLog.w(providerName, "indoor forbid as iod is 2");
                UpTunnel.addCount(102141);
                return;
            }

            final AmapLocation indoorLocation = new AmapLocation(networkLocation);
            indoorLocation.setProvider("indoor");
            // The result array holds longitude at index 0 and latitude at index 1. The fix keeps
            // its own coordinates, and the converted pair is attached as optional attributes.
            double[] result = OffsetVersion3.wgs84ToGcj02(indoorLocation.getLongitude(), indoorLocation.getLatitude());
            indoorLocation.putOptAttr("hasgcj", true);
            indoorLocation.putOptAttr("gcjlat", result[1]);
            indoorLocation.putOptAttr("gcjlng", result[0]);
            report(indoorLocation);
            UpTunnel.addCount(100207);
            UpTunnel.addCount(102140);
        }
    }

    @Override
    public void init() {

    }

    @Override
    public boolean isRunning() {
        // The running state follows hasStart from the base class.
        return hasStart();
    }

    @Override
    public void startLocation() {
        MessageCenter.addStatListener(messageListener);
        AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, AmapContext.getWorkLooper());
    }

    @Override
    public void stopLocation() {
        MessageCenter.removeStatListener(messageListener);
        AmapContext.getNetworkLocator().removeUpdates(networkListener);
    }

    @Override
    public void release() {

    }
}
