/*
 * Receives cruise-mode statistics and congestion updates; NaviEngine keeps these listeners in
 * their own list.
 */
package com.amap.api.navi;

import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;

/**
 * Callbacks of cruise (aimless) mode.
 */
public interface AimlessModeListener {
    void updateAimlessModeStatistics(AimLessModeStat stat);

    void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info);
}
