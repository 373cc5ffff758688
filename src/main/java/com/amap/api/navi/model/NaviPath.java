/*
 * Route record that pairs a path id and a strategy with the public AMapNaviPath, whose length and
 * time it reads back.
 */
package com.amap.api.navi.model;

/**
 * A calculated route as the core keeps it, holding the public path.
 */
public class NaviPath {
    /**
     * Public and replaceable; getAllLength and getAllTime read whatever instance is here at the
     * time.
     */
    public AMapNaviPath amapNaviPath = new AMapNaviPath();
    private long pathId;
    private int strategy;

    public long getPathId() {
        return pathId;
    }

    public void setPathId(long pathId) {
        this.pathId = pathId;
    }

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public int getAllLength() {
        return amapNaviPath.getAllLength();
    }

    public int getAllTime() {
        return amapNaviPath.getAllTime();
    }
}
