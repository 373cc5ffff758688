/*
 * Adds to the navigation callbacks the inner events of a session: GPS strength, stop, route
 * selection, path and backup-path updates, inner guidance info and path-change suggestions.
 */
package com.amap.api.navi;

import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviCongestionInfo;
import com.amap.api.navi.model.NaviPath;

/**
 * The navigation callbacks plus the session events of the inner route state.
 */
public interface MyNaviListener extends AMapNaviListener {
    void onUpdateGpsSignalStrength(int strength);

    void onStopNavi();

    void onSelectRouteId(int routeId);

    void onUpdateNaviPath();

    void updateBackupPath(NaviPath[] paths);

    void onInnerNaviInfoUpdate(InnerNaviInfo info);

    void onInnerNaviInfoUpdate(InnerNaviInfo[] infos);

    void onSuggestChangePath(long newPathId, long oldPathId, int reason, String roadName);

    /**
     * Empty by default, so implementers may ignore congestion updates.
     */
    default void onUpdateTmcStatus(NaviCongestionInfo info) {
    }
}
