/*
 * Supplies the network locator's policy through LocatorStrategy, combining flags set by callers
 * with mostly fixed limits. The fallback flag overrides several answers: it disables the SDK and
 * location checks, selects the longer timeout and raises the confidence ratio to 1. The timeout
 * pair can be replaced from a JSON object at run time.
 */
package com.amap.location.fusion.strategy;

import com.amap.location.fusion.iod.FusionOptionsHelper;
import com.amap.location.networklocator.LocatorStrategy;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;

import org.json.JSONObject;

public class SdkLocationStrategy implements LocatorStrategy {

    private boolean sdkEnabled = true;

    private boolean navigating = false;

    private boolean forced = false;

    private boolean passive = true;

    private boolean locationEnabled = true;

    private boolean fallback = false;

    private boolean indoor = false;

    /**
     * Fixed at construction; when false, isLocationEnabled always returns false.
     */
    private boolean indoorSupported;

    private boolean degraded = false;

    private int onNaviTimeout = 5000;

    private int noNaviTimeout = 20000;

    public SdkLocationStrategy(boolean indoorSupported) {
        this.indoorSupported = indoorSupported;
    }

    public void setSdkEnabled(boolean enabled) {
        this.sdkEnabled = enabled;
    }

    @Override
    public boolean isSdkEnabled() {
        // Fallback mode disables the SDK path even when it was enabled.
        return sdkEnabled && !fallback;
    }

    @Override
    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    @Override
    public boolean isLocationEnabled() {
        return locationEnabled && !fallback && indoorSupported;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public void updateIndoorStatus(boolean indoor) {
        this.indoor = indoor;
        ALLog.i("SdkLocationStrategy", "updateIndoorStatus:" + indoor);
    }

    public void setNavigating(boolean navigating) {
        this.navigating = navigating;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void updateTimeouts(JSONObject jsonObject) {
        try {
            // optInt keeps the current value when a key is missing; a null object throws inside
            // the try, leaving both timeouts unchanged.
            onNaviTimeout = jsonObject.optInt("onNavi", onNaviTimeout);
            noNaviTimeout = jsonObject.optInt("noNavi", noNaviTimeout);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public boolean isPassiveEnabled() {
        return passive;
    }

    @Override
    public int getMaxCount() {
        return 360;
    }

    @Override
    public boolean isRequestAllowed() {
        return true;
    }

    @Override
    public long getRetryIntervalMs() {
        return 12000;
    }

    @Override
    public long getMaxAgeMs() {
        // Long.MAX_VALUE places no practical limit on age.
        return Long.MAX_VALUE;
    }

    @Override
    public long getRequestTimeoutMs() {
        return 20000;
    }

    @Override
    public boolean isProductPreferred() {
        // Uses the same product-id test as isProductAllowed, so preferred and allowed always
        // agree.
        return HeaderConfig.getProductId() == 2 || HeaderConfig.getProductId() == 7;
    }

    @Override
    public boolean isProductAllowed() {
        return HeaderConfig.getProductId() == 2 || HeaderConfig.getProductId() == 7;
    }

    @Override
    public boolean isUploadAllowed() {
        return true;
    }

    @Override
    public boolean isCacheAllowed() {
        return true;
    }

    @Override
    public boolean isRetryAllowed() {
        return true;
    }

    @Override
    public long getNaviTimeout() {
        // The 5000 ms default applies only while navigating outdoors without fallback; for
        // example, navigating indoors yields the 20000 ms value.
        if (navigating && !fallback && !indoor) {
            return onNaviTimeout;
        } else {
            return noNaviTimeout;
        }
    }

    @Override
    public boolean isNavigating() {
        return navigating;
    }

    @Override
    public boolean isForced() {
        return forced;
    }

    @Override
    public double getConfidenceRatio() {
        // Fallback results get full confidence, while normal results are scaled by 0.618.
        if (fallback) {
            return 1;
        } else {
            return 0.618;
        }
    }

    @Override
    public int getLocationMode() {
        return FusionOptionsHelper.locationMode;
    }

    @Override
    public int getMinIntervalMs() {
        return 1500;
    }

    @Override
    public int getCacheExpireMs() {
        // 36000000 ms is ten hours.
        return 36000000;
    }

    @Override
    public long getFastIntervalMs() {
        return 3000;
    }
}
