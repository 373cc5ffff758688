package com.amap.sctx.service.interfaces;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviDriveComfort;
import com.amap.api.navi.model.AMapNaviDriveEvent;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;

/**
 * 该接口类方法内尽量减少使用，尤其是耗时操作
 * </br>方法内操作尽量使用异步耗时操作
 */
public interface SCTXAMapNaviListener {

    /**
     * 接口回调：启动导航后的回调函数
     *
     * @param naviType 导航类型
     */
    void onStartNavi(int naviType);

    /**
     * 接口回调：服务区信息更新的回调函数
     *
     * @param areaInfo 服务区信息数组
     */
    void onServiceAreaUpdate(AMapServiceAreaInfo[] areaInfo);

    /**
     * 接口回调:重新算路请求
     */
    void onReCalculateRouteForYaw();

    /**
     * 接口回调:重新算路请求,因为当前车辆处于拥堵路段
     */
    void onReCalculateRouteForTrafficJam();

    /**
     * 接口回调:实时导航信息回调
     *
     * @param naviInfo 导航信息
     */
    void onNaviInfoUpdate(NaviInfo naviInfo);

    /**
     * 接口回调:导航引导信息回调
     *
     * @param broadcastType 播报类型
     * @param info          引导信息
     */
    void onGetNavigationText(int broadcastType, String info, String mapFactory);

    /**
     * 接口回调:显示路口放大图回调
     *
     * @param aMapNaviCross 导航路口图
     */
    void showCross(AMapNaviCross aMapNaviCross);

    /**
     * 接口回调:关闭路口放大图回调
     */
    void hideCross();

    /**
     * 接口回调:显示车道信息回调
     *
     * @param aMapLaneInfo 车道信息
     */
    void showLaneInfo(AMapLaneInfo aMapLaneInfo);

    /**
     * 接口回调: 显示车道信息回调
     *
     * @param laneBackgroundInfo 车道背景信息
     * @param laneRecommendedInfo 车道推荐信息
     * @param laneSelectedInfo    车道选中信息
     */
    void showLaneInfo(AMapLaneInfo[] laneBackgroundInfo, byte[] laneRecommendedInfo, byte[] laneSelectedInfo);

    /**
     * 接口回调:关闭车道信息显示回调
     */
    void hideLaneInfo();

    /**
     * 接口回调:算路成功回调,路线成功通知,用于绘制路线
     *
     * @param routeIds       路线ID数组
     */
    void onCalculateRouteSuccess(int[] routeIds);

    /**
     * 接口回调: 算路成功回调,路线计算成功通知,返回结果为AMapCalRouteResult类型。
     *
     * @param aMapCalcRouteResult 算路结果
     */
    void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult);

    /**
     * 接口回调:算路失败回调
     *
     * @param errorInfo 错误信息
     */
    void onCalculateRouteFailure(int errorInfo);

    /**
     * 接口回调:算路失败回调,路线计算失败通知,返回结果为AMapCalRouteResult类型。
     *
     * @param aMapCalcRouteResult 算路结果
     */
    void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult);

    /**
     * 接口回调: 更新地图上自车位置回调
     *
     * @param aMapNaviLocation 导航位置实时点
     */
    void onLocationChange(AMapNaviLocation aMapNaviLocation);

    /**
     * 接口回调:关闭模拟导航回调
     */
    void onEndEmulatorNavi();

    /**
     * 接口回调:到达目的地回调
     */
    void onArriveDestination();

    /**
     * 接口回调:到达途经点回调
     *
     * @param wayID 途经点索引
     */
    void onArrivedWayPoint(int wayID);

    /**
     * 接口回调:GPS开关状态回调
     *
     * @param enabled true: GPS打开;false: GPS关闭
     */
    void onGpsOpenStatus(boolean enabled);

    /**
     * 接口回调:初始化成功时回调
     */
    void onInitNaviSuccess();

    /**
     * 接口回调:初始化失败时回调
     */
    void onInitNaviFailure();

    /**
     * 接口回调:GPS信号状态
     *
     * @param weak true: 弱GPS信号; false: 强GPS信号
     */
    void onGpsSignalWeak(boolean weak);

    /**
     * 播放提示音回调
     *
     * @param soundID 提示音类型
     */
    void onPlayRing(int soundID);

    /**
     * 接口回调:平行道路信息
     *
     * @param parallelRoadStatus 平行道路信息
     */
    void notifyParallelRoad(int parallelRoadStatus);

    /**
     * 接口回调:显示路口放大图回调
     *
     * @param aMapModelCross 路口放大图类
     */
    void showModeCross(AMapModelCross aMapModelCross);

    /**
     * 接口回调:关闭路口放大图回调
     */
    void hideModeCross();

    /**
     * 接口回调:任意点导航自由行模式统计信息
     *
     * @param aimlessModeStat 自由行模式下的统计信息
     */
    void updateAimlessModeStatistics(AimLessModeStat aimlessModeStat);

    /**
     * 接口回调:自由模式下拥堵/非拥堵信息
     *
     * @param aimlessModeInfo 自由行模式下的拥堵信息
     */
    void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimlessModeInfo);

    /**
     * 接口回调:摄像头信息更新
     *
     * @param aMapNaviCameraInfo 摄像头信息
     */
    void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfo);

    /**
     * 接口回调:区间测速的信息回调
     *
     * @param startCamera 区间测速起点摄像头信息
     * @param endCamera   区间测速终点摄像头信息
     * @param limitedSpeed 区间测速限速值
     */
    void updateIntervalCameraInfo(
            AMapNaviCameraInfo startCamera, AMapNaviCameraInfo endCamera, int limitedSpeed);

    /**
     * 路口信息更新回调
     *
     * @param naviRouteNotifyData 道路信息
     */
    void onNaviRouteNotify(AMapNaviRouteNotifyData naviRouteNotifyData);

    /**
     * 更新道路拥堵状态
     */
    void onTrafficStatusUpdate();

    /**
     * 更新交通设施信息
     */
    void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo trafficFacilityInfo);

    /**
     * 更新交通设施信息
     *
     * @param aMapNaviTrafficFacilityInfo 交通设施信息
     */
    void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfo);

    /**
     * 更新当前道路限速信息
     *
     * @param speedLimitSection 道路限速信息
     */
    void onUpdateNaviSpeedLimitSection(int speedLimitSection);

    /**
     * 驾驶员特定行为发生时进行回调
     *
     * @param event 事件
     */
    void onUpdateDriveEvent(AMapNaviDriveEvent event);

    /**
     * 车辆行驶实时舒适度信息回调
     *
     * @param comfort 舒适度信息
     */
    void onUpdateDriveComfort(AMapNaviDriveComfort comfort);
}
