/*
 * Holds driver-side settings: route avoidance flags, traffic display, timeouts, location interval,
 * radius, rerouting, smoothing, logging and map margins. Its setters return this so calls can be
 * chained. Some setters clamp their input, while maxCount, idleTimeoutMs and priority are stored
 * exactly as given. equals compares a chosen set of fields together with the margins, and clone
 * builds a new instance that has its own copy of the margins.
 */
package com.amap.sctx.driver;

public class DriverConfig implements Cloneable {
    private boolean avoidCongestion = false;
    private boolean showTraffic = true;
    private boolean avoidHighway = true;
    private boolean avoidFerry = true;
    private boolean avoidTolls = false;

    /**
     * The default of 10000 is already above the 3000 floor that setTimeoutMs applies.
     */
    private int timeoutMs = 10000;
    private int locationIntervalMs = 200;
    private int maxCount = 10;
    private int idleTimeoutMs = 10000;


    private boolean autoReroute = true;
    private boolean enableSmoothing = true;
    private boolean logEnabled = false;


    private int mode = 1;
    private boolean backgroundMode = false;
    private int priority = 0;
    private float radius = 200;
    private boolean quietMode = false;
    /**
     * Stays null until setLimits or getLimits creates it; each bound of a new MapMargins starts at
     * 100.
     */
    private MapMargins limits;

    public DriverConfig setAvoidCongestion(boolean avoid) {
        this.avoidCongestion = avoid;
        return this;
    }

    public DriverConfig setLocationIntervalMs(int locationIntervalMs) {

        // Clamps to 50..1000: 20 becomes 50, 300 stays 300 and 5000 becomes 1000.
        this.locationIntervalMs = Math.max(50,Math.min(locationIntervalMs,1000));
        return this;
    }

    public DriverConfig setTimeoutMs(int timeoutMs) {
        // Applies only a lower bound: 1000 becomes 3000 and 60000 is kept.
        this.timeoutMs = Math.max(3000,timeoutMs);
        return this;
    }

    public DriverConfig setAvoidTolls(boolean avoidCash) {
        this.avoidTolls = avoidCash;
        return this;
    }

    public int getLocationIntervalMs() {
        return locationIntervalMs;
    }

    /**
     * Returns false for null, for any object that is not a DriverConfig, and at the first field
     * that differs. The fields checked are avoidCongestion, autoReroute, backgroundMode,
     * avoidTolls, showTraffic, avoidHighway, logEnabled, idleTimeoutMs, locationIntervalMs,
     * radius, timeoutMs, mode, maxCount, limits and priority. avoidFerry, enableSmoothing and
     * quietMode play no part in the result.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj instanceof DriverConfig) {
            DriverConfig config = (DriverConfig) obj;
            if(avoidCongestion != config.avoidCongestion){
                return false;
            }
            if(autoReroute != config.autoReroute){
                return false;
            }
            if(backgroundMode != config.backgroundMode){
                return false;
            }
            if(avoidTolls != config.avoidTolls){
                return false;
            }
            if(showTraffic != config.showTraffic){
                return false;
            }
            if(avoidHighway != config.avoidHighway){
                return false;
            }
            if(logEnabled != config.logEnabled){
                return false;
            }
            if(idleTimeoutMs != config.idleTimeoutMs){
                return false;
            }
            if(locationIntervalMs != config.locationIntervalMs){
                return false;
            }
            // radius is a float compared with !=, so only exactly equal values count as a match.
            if(radius != config.radius){
                return false;
            }
            if(timeoutMs != config.timeoutMs){
                return false;
            }
            if(mode != config.mode){
                return false;
            }
            if(maxCount != config.maxCount) {
                return false;
            }

            // When this config has margins, MapMargins.equals must match the other's four bounds.
            // It returns false when the other's limits is null.
            if (limits != null && !limits.equals(config.limits)) {
                return false;
            }
            if(limits == null && config.limits != null) {
                return false;
            }
            if(priority != config.priority) {
                return false;
            }

            return  true;
        }
        return false;
    }

    public DriverConfig setShowTraffic(boolean showTraffic) {
        this.showTraffic = showTraffic;
        return this;
    }
    public DriverConfig setAvoidHighway(boolean avoidHighway) {
        this.avoidHighway = avoidHighway;
        return this;
    }

    public DriverConfig setAvoidFerry(boolean avoidFerry) {
        this.avoidFerry = avoidFerry;
        return this;
    }
    public int getMaxCount() {
        return maxCount;
    }

    public int getPriority() {
        return priority;
    }


    public boolean isAvoidCongestion() {
        return avoidCongestion;
    }

    public boolean isAutoReroute() {
        return autoReroute;
    }

    public boolean isBackgroundMode() {
        return backgroundMode;
    }

    public boolean isAvoidTolls() {
        return avoidTolls;
    }

    public boolean isEnableSmoothing() {
        return enableSmoothing;
    }

    public boolean isShowTraffic() {
        return showTraffic;
    }

    public boolean isAvoidHighway() {
        return avoidHighway;
    }

    public boolean isAvoidFerry() {
        return avoidFerry;
    }

    public boolean isQuietMode() {
        return quietMode;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public DriverConfig setLimits(int boundLeft, int boundRight, int boundTop, int boundBottom) {
        // The margins are created on first use and then all four bounds are overwritten in place,
        // so a MapMargins obtained earlier from getLimits sees the new values.
        if(this.limits == null) {
            this.limits = new MapMargins();
        }
        this.limits.setLeftBound(boundLeft);
        this.limits.setRightBound(boundRight);
        this.limits.setTopBound(boundTop);
        this.limits.setBottomBound(boundBottom);
        return this;
    }

    public int getIdleTimeoutMs() {
        return idleTimeoutMs;
    }

    public DriverConfig setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
        return this;
    }
    public DriverConfig setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public DriverConfig setEnableSmoothing(boolean enableSmoothing) {
        this.enableSmoothing = enableSmoothing;
        return this;
    }


    public float getRadius() {
        return radius;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public MapMargins getLimits() {
        // Because the object is created on read, this never returns null. Once it has been called,
        // limits is non-null, which changes what equals and clone see.
        if(limits == null) {
            limits = new MapMargins();
        }
        return limits;
    }

    public DriverConfig setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    public DriverConfig setQuietMode(boolean quietMode) {
        this.quietMode = quietMode;
        return this;
    }

    public DriverConfig setAutoReroute(boolean autoReroute) {
        this.autoReroute = autoReroute;
        return this;
    }

    public DriverConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public DriverConfig setIdleTimeoutMs(int idleTimeoutMs) {
        this.idleTimeoutMs = idleTimeoutMs;
        return this;
    }

    /**
     * 取值范围 50 到 1000
     */
    public DriverConfig setRadius(float radius) {
        // For example, 30 is raised to 50, 200 is kept, and 1500 is lowered to 1000.
        if(radius < 50) {
            radius = 50;
        }
        if(radius > 1000) {
            radius = 1000;
        }
        this.radius = radius;
        return this;
    }

    /**
     * Copies fields one by one into a fresh instance instead of calling super.clone(), and gives
     * the copy its own margins through limits.clone(). If anything throws, a default DriverConfig
     * is returned instead.
     */
    @Override
    public DriverConfig clone() {
        try{
            DriverConfig config =  new DriverConfig();
            config.avoidCongestion = avoidCongestion;
            config.autoReroute = autoReroute;
            config.idleTimeoutMs = idleTimeoutMs;
            config.backgroundMode = backgroundMode;
            config.avoidTolls = avoidTolls;
            config.timeoutMs = timeoutMs;
            config.avoidHighway = avoidHighway;
            config.logEnabled = logEnabled;
            config.locationIntervalMs = locationIntervalMs;
            config.radius = radius;
            config.showTraffic = showTraffic;
            config.mode = mode;
            config.maxCount = maxCount;
            config.avoidFerry = avoidFerry;
            config.enableSmoothing = enableSmoothing;
            config.priority = priority;
            config.quietMode = quietMode;
            config.limits = limits != null ? limits.clone() : null;
            return config;
        }catch (Throwable e){
            return new DriverConfig();
        }
    }

}
