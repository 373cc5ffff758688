package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviDriveComfort;
import com.amap.api.navi.model.AMapNaviDriveEvent;

/**
 * Driving-behaviour callbacks: comfort, events and the speed-limit section.
 */
public interface AMapNaviDriveListener {
    void onUpdateDriveComfort(AMapNaviDriveComfort comfort);

    void onUpdateDriveEvent(AMapNaviDriveEvent event);

    void onUpdateNaviSpeedLimitSection(int speedLimit);
}
