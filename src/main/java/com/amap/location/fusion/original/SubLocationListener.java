package com.amap.location.fusion.original;

import com.amap.location.support.bean.location.AmapLocation;

import org.json.JSONObject;

/**
 * Makes a source with its own method names (the GNSS and the network source) serve as an
 * OriginalLocator: a fed-back fix goes to onLocationUpdate and onExternalLocation, configure to
 * updateConfig and applyConfig, requestLocation to restartLocation; the request interval is the
 * locator's minimum time. What a source does not use is a no-op.
 */
public abstract class SubLocationListener extends OriginalLocator {

    @Override
    public long getMinTime() {
        return getInterval();
    }

    @Override
    public void onLocation(AmapLocation location) {
        onLocationUpdate(location);
        onExternalLocation(location);
    }

    @Override
    public void configure(JSONObject options) {
        updateConfig(options);
        applyConfig(options);
    }

    @Override
    public void requestLocation() {
        restartLocation();
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public void setEnabled(boolean enable) {
    }

    @Override
    public void setGpsEnabled(boolean enable) {
    }

    @Override
    public void setNetworkEnabled(boolean enable) {
    }

    public void onLocationUpdate(AmapLocation location) {
    }

    public void onExternalLocation(AmapLocation location) {
    }

    public void updateConfig(JSONObject config) {
    }

    public void applyConfig(JSONObject config) {
    }

    public void restartLocation() {
    }

    public void setFastMode(boolean fast) {
    }

    public void setLowPower(boolean lowPower) {
    }

    public void setPassive(boolean passive) {
    }

    public void reset() {
    }

    public void flush() {
    }

    public void onReset() {
    }

    public void setPassiveMode(boolean enable) {
    }

    public void setSystemWhitelist(boolean enable) {
    }

    public void setLocatingFlag(boolean locating) {
    }

    public void onStatusChanged(int status) {
    }
}
