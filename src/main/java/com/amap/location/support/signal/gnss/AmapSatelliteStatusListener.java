/*
 * Follows the GNSS engine's start, stop and first fix, and each satellite update with its count
 * and average CN0.
 */
package com.amap.location.support.signal.gnss;

import com.amap.location.support.bean.gnss.AmapSatellite;

import java.util.List;

public interface AmapSatelliteStatusListener {
    void onStarted();

    void onStopped();

    void onFirstFix(int ttffMillis);

    void onSatelliteChanged(int count, float avgCn0, List<AmapSatellite> satellites);
}
