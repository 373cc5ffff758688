/*
 * Wraps the network locator as a fusion sub-source. The constructor builds a NetworkLocatorConfig
 * from header values and the JSON config, then creates, registers and initializes an
 * AmapNetworkLocator. Once startLocation registers the inner listener on the given looper, each
 * correct fix passes through the shake filter unless the system-whitelist flag is set. It is then
 * cached, tagged and reported, and it updates the indoor state and the per-type counters. The
 * setters write into the NetworkLocatorOption held by locatorConfig. stopLocation removes the
 * listener and resets the filter, and release destroys the locator.
 */
package com.amap.location.fusion.original.network;

import com.amap.location.fusion.filter.NetworkShakeFilter;
import com.amap.location.fusion.netconfig.NetworkConfigHelper;
import com.amap.location.fusion.netconfig.NetworkLocatorOption;
import com.amap.location.fusion.original.SubLocationListener;
import com.amap.location.networklocator.AmapNetworkLocator;
import com.amap.location.networklocator.NetworkLocatorConfig;
import com.amap.location.protocol.aos.RecentLocCache;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;

import org.json.JSONObject;

public class NetworkFusionLocator extends SubLocationListener {

    private NetworkLocatorConfig locatorConfig;
    private AmapNetworkLocator networkLocator;
    private boolean running = false;
    /**
     * The first request always asks for reverse geocoding, because the flag starts true and is
     * cleared after each request. Later starts ask for it only when the header flag turns it back
     * on.
     */
    private boolean needReverseGeo = true;
    private AmapLooper looper;
    /**
     * The filter is reset on stop, so a new session does not compare against fixes from the old
     * one.
     */
    private NetworkShakeFilter shakeFilter = new NetworkShakeFilter();
    /**
     * Holds the filter code of the previous correct fix, or -1 before any fix.
     */
    private int lastLocType = -1;
    /**
     * Holds the last state sent to setIndoorState, so only changes are forwarded.
     */
    private boolean indoorState = false;
    private boolean systemWhitelist = false;

    private NetworkLocationListener networkListener = new NetworkLocationListener(1) {

                @Override
                public void onLocationChanged(AmapLocationNetwork location, AmapFps fps) {
                    String loc = TextUtils.getLocationLog(location);
                    if (location != null && location.isCorrect()) {
                        if (!systemWhitelist) {
                            // The UTC time is saved before filtering because a different time
                            // afterwards shows that the filter returned another fix in place of
                            // this one.
                            long locationUtcTime = location.getLocationUtcTime();
                            location = shakeFilter.filter(location);
                            int filterType = shakeFilter.getFilterCode();
                            if (location != null && location.getLocationUtcTime() != locationUtcTime) {
                                location.setLast(true);
                                location.setFilterOther(true);
                                UpTunnel.addCount(100231);
                                ALLog.i("netloc", "net loc filter shake:" + loc);
                                // With -1 as the start value, substituted fixes with codes 2, 2
                                // and 5 report the event for the first and third only. The payload
                                // is the code, the raw log and the filtered log.
                                if (filterType != lastLocType) {
                                    UpTunnel.reportEvent(110113, new StringBuffer().append("code:").append(filterType).append("|").append(loc).append("|").append(TextUtils.getLocationLog(location)).toString().getBytes());
                                }
                            }

                            lastLocType = filterType;
                        } else {
                            // Under the whitelist the fix is only recorded by the filter and
                            // passes on unchanged.
                            shakeFilter.record(location);
                        }

                        RecentLocCache.getInstance().add(location);
                        // The "amapnl" tag lets onExternalLocation tell this locator's own fixes
                        // from those of other sources.
                        location.setSource("amapnl");
                        NetworkFusionLocator.this.report(location);
                        updateSpecialState(location);
                        this.reportLocType(location);
                    } else {
                        UpTunnel.addCount(112);
                        ALLog.i("netloc","receive wrong net loc:" + loc);
                    }
                }

                // Counts each fix by loc type, and types 2 and 3 also bump a shared counter. Any
                // other type is not counted.
                private void reportLocType(AmapLocationNetwork location) {
                    switch(location.getLocType()) {
                        case 1:
                            UpTunnel.addCount(108);
                            break;
                        case 2:
                            UpTunnel.addCount(100042);
                            UpTunnel.addCount(107);
                            break;
                        case 3:
                            UpTunnel.addCount(100048);
                            UpTunnel.addCount(107);
                            break;
                        case 4:
                            UpTunnel.addCount(100044);
                    }

                }
            };

    /**
     * The config must be complete before AmapNetworkLocator is built from it. Caching starts off
     * and locating starts on.
     */
    public NetworkFusionLocator(boolean hasPermission, JSONObject config, AmapLooper workLooper) {
        this.looper = workLooper;
        this.locatorConfig = new NetworkLocatorConfig();
        this.locatorConfig.license = HeaderConfig.getLicense();
        this.locatorConfig.mapKey = HeaderConfig.getMapkey();
        // Product ID 0 sends a fixed product name, and every other product sends the process name.
        this.locatorConfig.productName = HeaderConfig.getProductId() == 0 ? "AmapSS_v2.0_R131029" : HeaderConfig.getProcessName();
        this.locatorConfig.productVersion = HeaderConfig.getProductVersion();
        this.locatorConfig.collVersion = HeaderConfig.getCollVersion();
        // Product-specific config is parsed from the JSON only for product IDs 0, 3 and 8.
        if (HeaderConfig.getProductId() == 0 || HeaderConfig.getProductId() == 3
                || HeaderConfig.getProductId() == 8) {
            this.locatorConfig.productConfig = NetworkConfigHelper.parseProductConfig(config);
        }

        locatorConfig.defaultParams = NetworkConfigHelper.createDefaultParams();
        this.locatorConfig.option = new NetworkLocatorOption(hasPermission);
        locatorConfig.cacheEnabled = false;
        locatorConfig.locating = true;
        NetworkConfigHelper.applyCloudConfig(config, locatorConfig.cloudParams, (NetworkLocatorOption) locatorConfig.option);
        this.networkLocator = new AmapNetworkLocator(this.locatorConfig);
        // The indoor locators reach the network locator through AmapContext.getNetworkLocator.
        AmapContext.initNetworkLocator(this.networkLocator);
        this.networkLocator.initialize();
    }

    @Override
    public void setPassiveMode(boolean enable) {
        ((NetworkLocatorOption) locatorConfig.option).setPassiveMode(enable);
    }

    @Override
    public void setSystemWhitelist(boolean enable) {
        // The local flag always changes the filtering in onLocationChanged. The option and the
        // Wi-Fi scan settings are updated only when the app has a system whitelist.
        systemWhitelist = enable;
        if (HeaderConfig.isAppHasSystemWhitelist()) {
            ((NetworkLocatorOption) locatorConfig.option).setSystemWhitelist(enable);
            applyWifiScanConfig();
        }
    }

    @Override
    public void setLocatingFlag(boolean locating) {
        locatorConfig.locating = locating;
    }

    @Override
    public void applyConfig(JSONObject config) {
        ((NetworkLocatorOption) locatorConfig.option).updateConfig(config);
    }

    @Override
    public void startLocation() {
        // A call made while running does nothing, so a new interval or reverse-geo choice takes
        // effect only after a stop.
        if (!this.running) {
            this.running = true;
            networkListener.setInterval((int) getInterval());
            networkListener.setOnlayOnline(false);
            applyWifiScanConfig();
            if (HeaderConfig.isLocationWithReverseGeo()) {
                needReverseGeo = true;
            }

            this.networkLocator.requestLocationUpdates(networkListener, needReverseGeo, looper);
            needReverseGeo = false;
            ALLog.i("netloc", "req net update");
        }
    }

    @Override
    public void stopLocation() {
        if (this.running) {
            this.running = false;
            this.networkLocator.removeUpdates(networkListener);
            this.shakeFilter.reset();
        }
    }

    /**
     * Passes a change of the "retype -1 / resubtype 3" state of the latest result on to the locator option.
     */
    private void updateSpecialState(AmapLocationNetwork location) {
        if (location != null) {
            String retype = location.getRetype();
            String resubtype = location.getResubtype();
            boolean special = "-1".equals(retype) && "3".equals(resubtype);
            // Two indoor fixes in a row call setIndoorState(true) once.
            if (special != indoorState) {
                ((NetworkLocatorOption) locatorConfig.option).setIndoorState(special);
                indoorState = special;
            }

        }
    }


    @Override
    public void onExternalLocation(AmapLocation location) {
        // A fix from any other source stops network requests while started. Only running is
        // cleared, so restartLocation can request again while hasStart still holds.
        if (location != null && !"amapnl".equals(location.getSource()) && hasStart()) {
            stopLocation();
        }
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void init() {

    }

    @Override
    public void restartLocation() {
        if (hasStart()) {
            startLocation();
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void release() {
        this.networkLocator.destroy();
    }

    /**
     * Wi-Fi connect scans run every 3s while navigating, otherwise every 10s.
     */
    private void applyWifiScanConfig() {
        // The plain Wi-Fi scan interval stays at 3000 ms whether or not navigation is on.
        networkListener.setWifiScanInterval(3000);
        int connectInterval = 3000;
        if (!MessageCenter.onNavi()){
            connectInterval = 10000;
        }

        networkListener.setWifiConnectScanInterval(connectInterval);
    }

    @Override
    public void onStatusChanged(int status) {

    }
}
