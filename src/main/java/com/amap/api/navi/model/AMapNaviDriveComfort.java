/*
 * Immutable holder for one comfort index, which updateDriveComfort builds from the engine's
 * comfort signal.
 */
package com.amap.api.navi.model;

/**
 * Comfort index of the current drive.
 */
public class AMapNaviDriveComfort {
    private final double comfortIndex;

    public AMapNaviDriveComfort(double comfortIndex) {
        this.comfortIndex = comfortIndex;
    }

    public double getComfortIndex() {
        return comfortIndex;
    }
}
