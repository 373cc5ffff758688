/*
 * Callback for satellite changes, passing a count, a cn0 value and the satellite list.
 */
package com.amap.location.api.listener;

import com.amap.location.support.bean.gnss.AmapSatellite;

import java.util.List;

public interface IGnssSatelliteListener {
    void onSatelliteChanged(int count, float cn0, List<AmapSatellite> satellites);
}
