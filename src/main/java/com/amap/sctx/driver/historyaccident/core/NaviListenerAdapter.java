/*
 * Implements every MyNaviListener callback with an empty body, so a subclass overrides only the
 * events it handles and all others are silently ignored. Nothing here keeps state or calls
 * anything, so an override need not call super.
 */
package com.amap.sctx.driver.historyaccident.core;

import com.amap.api.navi.MyNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviCongestionInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;

public class NaviListenerAdapter implements MyNaviListener {
	@Override
	public void onInitNaviFailure() {

	}

	@Override
	public void onInitNaviSuccess() {

	}

	@Override
	public void onStartNavi(int type) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

	}

	/**
	 * Both onGetNavigationText overloads do nothing here; which one is invoked is up to the
	 * navigation SDK, so a subclass that wants the text should override both.
	 */
	@Override
	public void onGetNavigationText(int type, String text) {

	}

	@Override
	public void onGetNavigationText(String text) {

	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	public void onArriveDestination() {

	}

	/**
	 * Route failure arrives through two overloads, an int error code or an AMapCalcRouteResult;
	 * overriding just one leaves the other a no-op.
	 */
	@Override
	public void onCalculateRouteFailure(int errorCode) {

	}

	@Override
	public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

	}

	@Override
	public void onReCalculateRouteForYaw() {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {

	}

	@Override
	public void onArrivedWayPoint(int wayID) {

	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {

	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {

	}

	@Override
	public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

	}

	@Override
	public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

	}

	@Override
	public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

	}

	@Override
	public void showCross(AMapNaviCross aMapNaviCross) {

	}

	@Override
	public void hideCross() {

	}

	@Override
	public void showModeCross(AMapModelCross aMapModelCross) {

	}

	@Override
	public void hideModeCross() {

	}

	/**
	 * showLaneInfo has an array form with two byte arrays and a single-lane form, and each must be
	 * overridden separately to receive lane data.
	 */
	@Override
	public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

	}

	@Override
	public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

	}

	@Override
	public void hideLaneInfo() {

	}

	/**
	 * onCalculateRouteSuccess also has an int[] overload further down that stays empty unless it
	 * is overridden too.
	 */
	@Override
	public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

	}

	@Override
	public void notifyParallelRoad(int i) {

	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

	}

	@Override
	public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

	}

	@Override
	public void onPlayRing(int type) {

	}

	@Override
	public void onCalculateRouteSuccess(int[] ints) {

	}

	@Override
	public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

	}

	@Override
	public void onGpsSignalWeak(boolean weak) {

	}

	/**
	 * Stop events reach a subclass only if it overrides onStopNavi; the empty body here discards
	 * them.
	 */
	@Override
	public void onStopNavi() {

	}

	@Override
	public void onUpdateTmcStatus(NaviCongestionInfo naviCongestionInfo) {

	}

	@Override
	public void onUpdateGpsSignalStrength(int strength) {

	}

	/**
	 * Inner navigation info has a single-object and an array overload, and a subclass that
	 * overrides one receives nothing through the other.
	 */
	@Override
	public void onInnerNaviInfoUpdate(InnerNaviInfo naviInnerInfo) {

	}

	@Override
	public void onInnerNaviInfoUpdate(InnerNaviInfo[] inners) {

	}

	@Override
	public void updateBackupPath(NaviPath[] paths) {

	}

	@Override
	public void onUpdateNaviPath() {

	}

	@Override
	public void onSuggestChangePath(long newPathId, long oldPathId, int reason, String roadName) {

	}

	@Override
	public void onSelectRouteId(int routeId) {

	}
}
