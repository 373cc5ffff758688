/*
 * Receives the navigation events NaviCallbackForwarder chooses to pass on. Each method gets the
 * argument of the SDK callback of the same name, unchanged. Only navigation info updates are
 * throttled, and only in logging, so they arrive on every SDK update.
 */
package com.amap.sctx.driver.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;

public interface NaviEventListener {
    void onLocationChange(AMapNaviLocation location);

    /**
     * wayId is the way-point index exactly as the SDK reported it.
     */
    void onArrivedWayPoint(int wayId);

    void onNaviInfoUpdate(NaviInfo naviInfo);

    void onCalculateRouteSuccess(AMapCalcRouteResult routeResult);

    void onCalculateRouteFailure(AMapCalcRouteResult routeResult);

    //准备偏航
    void onReCalculateRouteForYaw();

    //分段路况
    void onInnerNaviInfoUpdate(InnerNaviInfo[] naviInfos);

    //arrive destination
    void onArriveDestination();

    //signal gps weak
    void onGpsSignalWeak(boolean isWeak);

    //onStart navi
    void onStartNavi(int naviType);

    //onSelectRouteId
    void onSelectRouteId(int index);

    //backupPath
    void updateBackupPath(NaviPath[] backupPath);

    //stop
    void onStopNavi();

    void onEndEmulatorNavi();

    void onTrafficStatusUpdate();

    void onUpdateNaviPath();

    void onUpdateNaviSpeedLimitSection(int speedLimit);
}
