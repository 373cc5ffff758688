/*
 * Wraps one indoor locator, chosen by the "indoor" config value, as an OriginalLocator. The
 * callback, start, stop and release go to that locator. Fed-back fixes, configuration, mode, the
 * enable switches and location requests are no-ops.
 */
package com.amap.location.fusion.original.specific;

import com.amap.location.fusion.original.OriginalLocator;
import com.amap.location.fusion.original.specific.indoor.BluetoothIndoorLocator;
import com.amap.location.fusion.original.specific.indoor.FusionIndoorLocator;
import com.amap.location.fusion.original.specific.indoor.IndoorLocator;
import com.amap.location.fusion.original.specific.indoor.WifiIndoorLocator;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.location.AbstractLocationCallback;

import org.json.JSONObject;

/**
 * The specific (indoor) source: the cloud's "indoor" setting ("wifi", "bluetooth" or "fusion") picks
 * the indoor locator; none when it is missing.
 */
public class SpecificOriginalLocator extends OriginalLocator {
    private final IndoorLocator locator;

    /**
     * Only create builds instances, and it always passes a non-null locator.
     */
    private SpecificOriginalLocator(IndoorLocator locator) {
        this.locator = locator;
    }

    public static OriginalLocator create(JSONObject config, AmapLooper looper) {
        // A null config, a missing value or any other string makes create return null, so callers
        // must check. Matching is case-sensitive.
        String type = config == null ? "" : config.optString("indoor", "");
        if ("wifi".equals(type)) {
            return new SpecificOriginalLocator(new WifiIndoorLocator());
        } else if ("bluetooth".equals(type)) {
            return new SpecificOriginalLocator(new BluetoothIndoorLocator());
        } else if ("fusion".equals(type)) {
            return new SpecificOriginalLocator(new FusionIndoorLocator());
        }
        return null;
    }

    @Override
    public void setCallback(AbstractLocationCallback callback) {
        // The callback goes to both the base and the indoor locator, so fixes reach the same
        // consumer.
        super.setCallback(callback);
        locator.setCallback(callback);
    }

    @Override
    public void startLocation() {
        locator.start();
    }

    @Override
    public void stopLocation() {
        locator.stop();
    }

    @Override
    public void release() {
        // stop runs before the indoor locator is released.
        stop();
        locator.release();
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public void onLocation(AmapLocation location) {
    }

    @Override
    public void configure(JSONObject options) {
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

    @Override
    public void requestLocation() {
    }
}
